/*
 * Performs AES encryption and decryption keyed by a seed string and shows ciphertext as uppercase
 * hex. The key comes from deriveKey, which seeds a SHA1PRNG SecureRandom with the seed bytes and
 * has a KeyGenerator produce a 128-bit key. encrypt runs encryptBytes and then bytesToHex; decrypt
 * runs hexToBytes, then decryptBytes, then decodes the bytes. String and byte conversions use the
 * platform default charset.
 */
package com.solvador.command.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * 알파벳으로 생성된 암호화 키로 암호화, 복호화를 수행한다.
 * 
 */
public final class AesCipher {
	
	private static final String HEX_CHARS = "0123456789ABCDEF";

	private static String stringToHex(String str){
	   return bytesToHex(str.getBytes());
	}
	
	private static String encrypt(String seed, String content) throws Exception {
		byte[] rawKey = deriveKey(seed.getBytes());
		byte[] result = encryptBytes(rawKey, content.getBytes());
		return bytesToHex(result);
	}

	private static String decrypt(String seed, String encrypted) throws Exception {
		byte[] rawKey = deriveKey(seed.getBytes());
		byte[] result = hexToBytes(encrypted);
		byte[] enc = decryptBytes(rawKey, result);
		return new String(enc);
	}

	private static byte[] deriveKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	private static byte[] encryptBytes(byte[] raw, byte[] content) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(content);
	}

	private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}

	private static String hexToString(String txtInHex) {
		return new String(hexToBytes(txtInHex));
	}

	private static String bytesToHex(byte[] data) {

        if (data == null) {
            return "";
        }
        StringBuffer strbuff = new StringBuffer(data.length*2);
        
        for(int i=0;i<data.length;i++){
        	byte b = data[i];
        	// The mask makes negative bytes work. For -1 (0xFF), (b >> 4) & 0x0f is 15 and b &
        	// 0x0f is 15, which gives "FF".
        	strbuff.append(HEX_CHARS.charAt((b >> 4) & 0x0f)).append(HEX_CHARS.charAt(b & 0x0f));
        }

        return strbuff.toString();
    }
	
	private static void appendHexByte(StringBuffer sb, byte b) {
		sb.append(HEX_CHARS.charAt((b >> 4) & 0x0f)).append(HEX_CHARS.charAt((b >> 0) & 0x0f));
    }

	private static byte[] hexToBytes(String s) {
        // An odd-length input drops its last character: "ABC" becomes [0xAB].
        // Integer.valueOf("FF", 16) is 255, and byteValue turns it into -1. A pair that is not hex
        // throws NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        return b;
    }

}
