package com.solvador.command.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * 16진수 문자열로 생성된 암호키로 암호화, 복호화를 수행한다. (예: 00AABB112233)
 * 
 */
public final class AesHexCipher {
	
	private static final String HEX_CHARS = "01234567890ABCDEF";

	public static String encrypt(String hexKey, String content) throws Exception {
		byte[] rawKey = deriveKey(hexKey.getBytes());
		byte[] result = encryptBytes(rawKey, content.getBytes());
		String hex = toHexWithSeparatorFlag(result, 0, result.length, "", false);
		return hex;
	}

	public static String decrypt(String hexKey, String encrypted) throws Exception {
		byte[] rawKey = deriveKey(hexKey.getBytes());
		byte[] result = parseHexLenient(encrypted);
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

	private static byte[] encryptBytes(byte[] raw, byte[] cleartext) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(cleartext);
	}

	private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}

	/**
	 * 바이트 배열을 대문자 Hexa String으로 변환한다.
	 * 
	 * @param data
	 * @return String
	 */
	private static String bytesToHex(byte[] data) {

		int index = data.length - 1;

		if (data == null) {
			return "";
		}
		final String sep = "";
		final int dlt = 2;
		int cnt = 0;
		final StringBuffer strbuff = new StringBuffer();

		while (index >= 0) {
			final int val = data[index + 0] & 0xFF;
			final String strvalue = Integer.toHexString(val);
			strbuff.insert(0, strvalue);
			int len = strvalue.length();
			while (len < 2) {
				strbuff.insert(0, "0");
				len++;
			}
			cnt++;
			strbuff.insert(0, sep);
			if (dlt == cnt) {
				cnt = 0;
			}
			index--;
		}

		return strbuff.toString().toUpperCase().trim();
	}
	


	
	/**
	 * useLengthSize가 false이면 바이트마다, true이면 2바이트마다 Separator를 앞에 추가한다.
	 * @param bytes
	 * @param startLength
	 * @param endLength
	 * @param sep
	 * @param useLengthSize
	 * @return String
	 */
	private static String toHexWithSeparatorFlag(byte[] bytes, int startLength, int endLength, String sep, boolean useLengthSize) {
        if (bytes == null) {
            return "";
        }
        if (sep == null) {
            sep = "";
        }

        StringBuffer strbuff = new StringBuffer();
        int len = 0;

        //주의. 버퍼에 삽입하느라 마지막 부터 보내줭
        int index = endLength - 1;
        int cnt = 0;
        int dlt = 0;
        while (index >= 0) {
            int val = bytes[index + 0] & 0xFF;
            String strval = Integer.toHexString(val);
            len = strval.length();
            strbuff.insert(0,strval);

            while (len < 2) {
                strbuff.insert(0, "0");
                len++;
            }
            
            dlt = 2;
            cnt++;
            
            if (useLengthSize == false)
            	strbuff.insert(0, sep);
            else if(useLengthSize == true && dlt == cnt ){            	
            	strbuff.insert(0, sep);
            	
            }
            if (dlt == cnt)
            	cnt=0;
            index--;
        }

        return strbuff.toString().toUpperCase().trim();
    }

	
	/**
	 * 바이트마다 Separator를 앞에 추가한다.<br>
	 * 
	 * <pre>
	 * <li>예>
	 *   - toHexWithSeparator(clearBytes, ":");<br>
	 *   	임의의 Separator를 처음부터 끝까지 2자리씩 끊어서 추가한다.
	 * </pre>
	 * 
	 * @param bytes
	 * @param sep
	 * @return String
	 */
	private static String toHexWithSeparator(byte[] bytes, String sep) {
		// 주의. 버퍼에 삽입하느라 마지막 부터 보내줭
		int index = bytes.length - 1;

		if (bytes == null) {
			return "";
		}
		if (sep == null) {
			sep = "";
		}

		final StringBuffer strbuff = new StringBuffer();
		int len = 0;
		final int dlt = 2;
		int cnt = 0;

		while (index >= 0) {
			final int val = bytes[index + 0] & 0xFF;
			final String strval = Integer.toHexString(val);
			len = strval.length();
			strbuff.insert(0, strval);

			while (len < 2) {
				strbuff.insert(0, "0");
				len++;
			}
			cnt++;
			strbuff.insert(0, sep);

			if (dlt == cnt) {
				cnt = 0;
			}
			index--;
		}

		return strbuff.toString().toUpperCase().trim();
	}
	
	
	
	/**
	 * useLengthSize와 관계없이 바이트마다 Separator를 앞에 추가한다.
	 * 
	 * @param bytes
	 * @param sep
	 * @param useLengthSize
	 * @return String
	 */
	private static String toHexWithSeparatorAll(byte[] bytes, String sep, boolean useLengthSize) {
		// 주의. 버퍼에 삽입하느라 마지막 부터 보내줭
		int index = bytes.length - 1;

		if (bytes == null) {
			return "";
		}
		if (sep == null) {
			sep = "";
		}

		final StringBuffer strbuff = new StringBuffer();
		int len = 0;

		int cnt = 0;
		int dlt = 0;
		while (index >= 0) {
			final int val = bytes[index + 0] & 0xFF;
			final String strval = Integer.toHexString(val);
			len = strval.length();

			strbuff.insert(0, strval);

			while (len < 2) {
				strbuff.insert(0, "0");
				len++;
			}

			dlt = 2;
			cnt++;

			strbuff.insert(0, sep);

			if (dlt == cnt) {
				cnt = 0;
			}
			index--;
		}

		return strbuff.toString().toUpperCase().trim();
	}
	
	
	/**
	 * 바이트의 상위 4비트와 하위 4비트를 HEX_CHARS의 문자로 변환하여 추가한다.
	 * 
	 * @param buffer
	 * @param value
	 * @return void
	 */
	private static void appendHexByte(StringBuffer buffer, byte value) {
        buffer.append(HEX_CHARS.charAt((value >> 4) & 0x0f)).append(HEX_CHARS.charAt((value >> 0) & 0x0f));
    }

	
	
	/**
	 * 16진수 String을 Byte 배열로 변환한다.
	 * 
	 * @param s
	 * @return byte[]
	 */
	private static byte[] hexToBytes(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        return b;
    }
	
	
	/**
	 * Hexa 문자 이외의 문자는 무시하고 Byte 배열로 변환한다.
	 * 
	 * <pre>
	 * <li>Hexa 문자 개수가 홀수이면 앞에 "0"을 붙인다.
	 * <li>null 또는 빈 문자열이면 빈 배열을 반환한다.
	 * </pre>
	 * 
	 * @param hexStr
	 * @return byte[]
	 */
	private static byte[] parseHexLenient(String hexStr) {

	    byte[] encrypted = null;
	    
	    if (hexStr != null && hexStr.length() > 0) {	    	
	    	hexStr = hexStr.toUpperCase();

	        StringBuffer hex = new StringBuffer();
	        for (int c = 0; c < hexStr.length(); c++) {
	            char ch = hexStr.charAt(c);

	            // 0 ~ 9, A ~ F
	            if(('0' <= ch && ch <= '9') ) {
	            	hex.append(ch);
	            } else if('A' <= ch && ch <= 'F' ) {
	            	hex.append(ch);
	            }
	            
	        }
			
	        if (((hex.length()/2)<<1) != hex.length()) { //odd
	        	hex.insert(0, "0");
	        } 

	        hexStr = hex.toString();
	        
	        encrypted = new byte[(hexStr.length() / 2)];
	        for (int i = 0; i < encrypted.length; i++) {
	        	try{
	        		encrypted[i] = (byte) Integer.parseInt(hexStr.substring(i<<1, (i<<1)+2), 16);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        
		}else {
			encrypted = new byte[0];
		}	  	       
	    return encrypted;
	}
	

}
