/*
 * Encrypts a stream into a self-describing format and decrypts it back: a 20-byte header carrying
 * the AES key between random filler bytes, then one length-prefixed AES chunk per buffer read.
 * encryptFile and decryptFile open and close the files and hand the streams to encryptStream and
 * decryptStream, which do the framing through the BaseAesCipher passed to the constructor. Only
 * the decrypt side is public.
 */
package com.solvador.util.crypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class FileCipher {

	private BaseAesCipher cipher;
	private static final int KEY_LENGTH = 16;
	private static final int BUFFER_SIZE = 1048576; //1mb
	
	public FileCipher(BaseAesCipher cipher) {
		this.cipher = cipher;
	}

	/**
	 * Round-trips three archives, writing an encrypted and a decrypted copy beside each source.
	 */
	private static void runDemo() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException, Exception {

		FileCipher fileCipher = new FileCipher(new BaseAesCipher());
		
		fileCipher.encryptFile(new File("c:/www_1.zip"), new File("c:/www_1_enc.zip"));
		fileCipher.decryptFile(new File("c:/www_1_enc.zip"), new File("c:/www_1_dec.zip"));
		
		fileCipher.encryptFile(new File("c:/www_2.zip"), new File("c:/www_2_enc.zip"));
		fileCipher.decryptFile(new File("c:/www_2_enc.zip"), new File("c:/www_2_dec.zip"));
		
		fileCipher.encryptFile(new File("c:/www_3.zip"), new File("c:/www_3_enc.zip"));
		fileCipher.decryptFile(new File("c:/www_3_enc.zip"), new File("c:/www_3_dec.zip"));
		
	}
	
	/**
	 * 파일을 암호화한다. 예외가 발생하면 스트림을 닫고 무시한다.
	 */
	private void encryptFile(File source, File result) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        FileOutputStream out = null;
        FileInputStream in = null;
        
        try {
	        in = new FileInputStream(source);
	        out = new FileOutputStream(result);
	        
	        encryptStream(in, out);
        } catch (Exception e) {
        	if (in != null)
        		in.close();
        	if (out != null)
        		out.close();
        } finally {
	        // These closes run even after the catch block has closed the streams; closing a file
	        // stream a second time has no effect.
	        if (in != null)
	        	in.close();
	        
	        if (out != null)
	        	out.close();
        }
	}
	
	
	/**
	 * 스트림 암호화.
	 */
	private void encryptStream(InputStream in, OutputStream out) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		
		DataOutputStream dos = new DataOutputStream(out);
		
		// KEY_LENGTH is passed, but generateKey always makes 16 bytes, which is what decryptStream
		// reads back; a new key is drawn for each stream.
		SecretKeySpec key = cipher.generateKey(KEY_LENGTH);
		byte[] seq = new byte[4];
        new Random(new Date().getTime()).nextBytes(seq);
		
		//3byte. random value
		dos.write(seq, 0, 3);

		//16byte cipher key
		dos.write(key.getEncoded());

		//1byte. random value
		dos.write(seq, 3, 1);
		
		
		byte[] buf = new byte[BUFFER_SIZE];
		int size = 0;
        while ((size = in.read(buf)) != -1) {
        	byte[] source;
        	// A short read, usually the last one, is copied to an exact-size array because encrypt
        	// pads the whole array: 300 bytes read give a 300-byte array and 304 encrypted bytes.
        	if (buf.length != size) {
        		source = new byte[size];
        		System.arraycopy(buf, 0 , source, 0, size);
        	} else {
        		source = buf;
        	}
    		byte[] encrypted = cipher.encrypt(source, key); //암호화
    		// The big-endian 4-byte length lets decryptStream find each chunk's end; a full
    		// 1,048,576-byte chunk is written as 1,048,592 bytes.
    		dos.writeInt(encrypted.length);
    		dos.write(encrypted);
        }
        dos.flush();
	}
	
	/**
	 * 파일을 복호화한다.
	 */
	public final void decryptFile(File source, File result) throws NullPointerException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, Exception {
		FileInputStream in = null;
		FileOutputStream out = null;
		
		try {
	        in = new FileInputStream(source);
	        
	        //결과 파일 생성.
	        if (!result.exists()) {
	        	result.getParentFile().mkdirs();
	        	result.createNewFile();
	        }

	        out = new FileOutputStream(result);

	        decryptStream(in, out);
		} catch (Exception e) {
			throw e;
		} finally {
			if (in != null)
	        	in.close();
	        
	        if (out != null)
	        	out.close();
		}
	}
	
	/**
	 * 스트림복호화.
	 */
	public final void decryptStream(InputStream in, OutputStream out) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, Exception {
		
		DataInputStream dis = new DataInputStream(in);
        // Skips the 3 leading filler bytes; the key follows, then 1 more filler byte before the
        // first chunk.
        dis.skipBytes(3);

        //키 읽기.
        byte[] k = new byte[KEY_LENGTH];
        dis.readFully(k);
        SecretKeySpec key = cipher.toKey(k);

        dis.skipBytes(1);
        
		int size = 0;
		int first;
		// Ends at a clean end of stream; a length cut short still throws EOFException.
		while ((first = dis.read()) != -1) {
			// The four bytes rebuild, high byte first, the int that writeInt stored: bytes 00 00
			// 01 30 give 304.
			size = (first << 24) | (dis.readUnsignedByte() << 16)
					| (dis.readUnsignedByte() << 8) | dis.readUnsignedByte();
			byte[] source = new byte[size];
            dis.readFully(source);
            // Each chunk was padded on its own, so it decrypts independently and its plaintext is
            // written straight out.
            byte[] decrypted = cipher.decrypt(source, key); //복호화.

    		out.write(decrypted);
		}

		out.flush();
	}
}
