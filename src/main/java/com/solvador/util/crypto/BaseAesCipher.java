/*
 * Same AES helper as a non-final class, so subclasses can override key creation or the cipher
 * calls; FileCipher takes this type.
 */
package com.solvador.util.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class BaseAesCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * 키 생성. {@link javax.crypto.SecretKey#getEncoded()} 로 바이트 배열 추출.
	 * @param keysize 사용되지 않음. 항상 16바이트 키를 생성함
	 * @return RawKey
	 */
	public SecretKeySpec generateKey(int keysize) {
		SecureRandom rand = new SecureRandom();

		byte[] key = new byte[16];
		rand.nextBytes(key);

		return new SecretKeySpec(key, "AES");
	}

	/**
	 * 바이트 배열을 키로 변환.
	 */
	public SecretKeySpec toKey(byte[] key) {
		// No length check here: keys other than 16, 24 or 32 bytes fail later with
		// InvalidKeyException when the cipher is initialised.
		return new SecretKeySpec(key, "AES");
	}

	public byte[] encrypt(byte[] rawText, SecretKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		Cipher cp = Cipher.getInstance(TRANSFORMATION);
		cp.init(Cipher.ENCRYPT_MODE, key);
		return cp.doFinal(rawText);
	}
	
	public byte[] decrypt(byte[] data, SecretKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		Cipher cp = Cipher.getInstance(TRANSFORMATION);
		cp.init(Cipher.DECRYPT_MODE, key);
		// Input whose length is not a multiple of 16 throws IllegalBlockSizeException; a wrong key
		// or altered data normally ends in BadPaddingException.
		return cp.doFinal(data);
	}
}
