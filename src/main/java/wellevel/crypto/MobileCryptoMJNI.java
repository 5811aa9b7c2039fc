/*
 * Declares native entry points into a crypto library, plus the int IDs for ciphers, modes, hashes,
 * padding and status that go with them. Every native method returns an int, and most take a
 * caller-owned byte-array handle first.
 */
package wellevel.crypto;

/**
 * Crypto 모듈의 Native를 담당하는 클래스.
 */
public class MobileCryptoMJNI {
	/**
	 * cipherId and modeId take values such as CIPHER_ID_AES and MODE_ID_CBC below.
	 */
	public native int cryptoInitialize(byte[] handle, int cipherId, int modeId);
	public native int cryptoFinalize(byte[] handle);
	public native int cryptoKeyGeneration(byte[] handle, byte[] key, byte[] keyParam);
	public native int cryptoKeyRsaGeneration(byte[] handle, byte[] key, byte[] keyParam);
	public native int cryptoKeySet(byte[] handle, byte[] key);
	public native int cryptoEncryptData(byte[] handle, byte[] plainData, byte[] cipherData);
	public native int cryptoEncryptDataforFile(byte[] handle, byte[] plainData, byte[] cipherData, int plainDataLen);
	public native int cryptoDecryptData(byte[] handle, byte[] plainData, byte[] cipherData);
	public native int cryptoDecryptDataforFile(byte[] handle, byte[] plainData, byte[] cipherData, int plainDataLen);
	/**
	 * Unlike the handle-based calls, hashing picks its algorithm by hashId, for example
	 * HASH_ID_SHA256.
	 */
	public native int cryptoHash(int hashId, byte[] cipherData, byte[] plainData);
	public native int cryptoPublicEncrypt(byte[] handle, byte[] plainData, byte[] cipherData, byte[] keyData);
	public native int cryptoPrivateDecrypt(byte[] handle, byte[] plainData, byte[] cipherData, byte[] nvramData);
	/**
	 * Java code in this class never assigns plainDataLen, so it starts at 0.
	 */
	private int plainDataLen;
	public int GetPlainDataLen()
	{
		return plainDataLen;
	}
	public native int cryptoGetRandom(byte[] handle, byte[] randomData, int length);
	public native int cryptoGetExpectEncSize(byte[] handle, int plainDataLen);
	public native int cryptoLoadLibrary(byte[] version, byte[] result);
	
	/**
	 * These IDs are instance fields, not static, so reading one needs an instance of this class.
	 */
	public final int CIPHER_ID_AES = 0x114;
	public final int CIPHER_ID_SEED = 0x115;
	public final int CIPHER_ID_ARIA = 0x116;
	public final int HASH_ID_SHA1 = 0x123;
	public final int HASH_ID_SHA256 = 0x124;
	public final int RNG_ID = 0x125;
	public final int ASYM_ID_RSAES_OAEP = 0x128;
	public final int MODE_ID_ECB = 0x132;
	public final int MODE_ID_CBC = 0x133;
	public final int AI_NO_PADDING = 0x001;
	public final int AI_PKCS_PADDING = 0x002;
	public final int EC_SUCCESS = 0x000;
	
}
