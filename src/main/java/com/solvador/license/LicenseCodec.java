/*
 * Reads and writes license files laid out as three filler bytes, a 16-byte AES key, one filler
 * byte, then AES/ECB/PKCS5 ciphertext. The plaintext is one flag byte, where 1 means valid,
 * followed by the expiry as decimal milliseconds in UTF-8. read decodes this into LicenseInfo and
 * writeFile produces the same layout, so a change to either side must be matched in the other.
 */
package com.solvador.license;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class LicenseCodec {
	private static String cipherTransformation = "AES/ECB/PKCS5Padding";

	public static LicenseInfo read(InputStream inputStream) throws IOException, 
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		try {
			// The skips mirror writeFile's three and one random bytes around the key, making a
			// 20-byte header.
			inputStream.skip(3);
			byte[] keyBuff = new byte[16];
			inputStream.read(keyBuff);
			inputStream.skip(1);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int b;
			// Everything after the header up to end of stream is ciphertext, and its length must
			// be a multiple of 16 or doFinal throws IllegalBlockSizeException.
			while((b=inputStream.read()) != -1) {
				baos.write(b);
			}
			
			SecretKeySpec key = new SecretKeySpec(keyBuff, "AES");
			byte[] buff = baos.toByteArray();
			
			Cipher cipher = Cipher.getInstance(cipherTransformation);
			cipher.init(Cipher.DECRYPT_MODE, key);
			buff = cipher.doFinal(buff);
			// Only a first byte of exactly 1 counts as valid. The rest must parse as a long or
			// NumberFormatException follows, and an empty plaintext throws
			// ArrayIndexOutOfBoundsException.
			boolean valid = (buff[0] == 1);
			long expireTime = Long.parseLong(new String(buff, 1, buff.length-1, "utf-8"));
			return new LicenseInfo(valid, new Date(expireTime));
		}finally{
			if(inputStream != null) {
				try {
					inputStream.close();
				}catch(Exception e) {
					// nothing
				}
			}
		}
	}

	private static LicenseInfo readFile(String path) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		File f = new File(path);
		
		// read closes this FileInputStream.
		return read(new FileInputStream(f));
	}

	/**
	 * Builds a random 16-byte AES key the same way writeFile does inline.
	 */
	private static SecretKeySpec generateKey() {
		Date now = new Date();
		Random random = new Random(now.getTime());
		byte[] keyBuff = new byte[16];
		random.nextBytes(keyBuff);
		
		return new SecretKeySpec(keyBuff, "AES");
	}

	private static void writeFile(String path, LicenseInfo licenseInfo)
			throws UnsupportedEncodingException, IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		Date now = new Date();
		Random random = new Random(now.getTime());
		byte[] keyBuff = new byte[16];
		random.nextBytes(keyBuff);
		
		SecretKeySpec key = new SecretKeySpec(keyBuff, "AES");
		// A 13-digit expiry gives a 14-byte plaintext, which PKCS5 pads to one 16-byte ciphertext
		// block; 16 plaintext bytes would need two blocks.
		byte flag = (byte) (licenseInfo.isValid() ? 1 : 0);
		byte[] expireTimeBytes = Long.toString(licenseInfo.getExpiry()
				.getTime()).getBytes("utf-8");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(flag);
		baos.write(expireTimeBytes);
		baos.flush();
		try{
			baos.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		byte[] buff = baos.toByteArray();
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		// Mode 1 is Cipher.ENCRYPT_MODE.
		cipher.init(1, key);
		buff = cipher.doFinal(buff);
		
		byte[] remBytes = new byte[4];
		random = new Random(new Date().getTime());
		random.nextBytes(remBytes);
		
		File f = new File(path);
		FileOutputStream fos = new FileOutputStream(f);
		// Three random bytes, the raw key, then the fourth random byte, matching the skips in
		// read.
		fos.write(remBytes, 0, 3);
		fos.write(key.getEncoded());
		fos.write(remBytes,3,1);
		fos.write(buff);
		fos.flush();
		
		try{
			fos.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] encrypt(byte[] data, SecretKey key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher encCipher = Cipher.getInstance(cipherTransformation);
		// Mode 1 is Cipher.ENCRYPT_MODE.
		encCipher.init(1, key);
		return encCipher.doFinal(data);
	}

	private static byte[] decrypt(byte[] data, SecretKey key)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		// Mode 2 is Cipher.DECRYPT_MODE.
		cipher.init(2, key);
		return cipher.doFinal(data);
	}
}
