/*
 * Static helpers that turn bytes into ints, floats and lowercase hex text, turn ints, longs and
 * shorts into big-endian bytes, and reverse byte order. The packet decoders call bytesToHex to
 * turn raw field bytes into text. Byte-order arguments are strings: "big" keeps the order the
 * bytes arrive in, and any other value means the bytes are reversed or combined low byte first.
 */
package com.wellevel.mxp.module.comm.socket.codec2;

import java.io.UnsupportedEncodingException;

public final class ByteUtils {

	/**
	 * Lowercase hex characters, indexed by a 4-bit value from 0 to 15.
	 */
	private static byte[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	/**
	 * Copies the four bytes starting at offset and combines them with the first byte as the lowest
	 * 8 bits, then reinterprets those 32 bits as an IEEE float. The offset must leave four bytes
	 * in the array.
	 */
	private static float readFloatAt(byte[] packetBytes, int offset) {
		int baseOffset = offset;
		byte[] bytesSub = new byte[4];
		int i = 0;
		for (int j = baseOffset; j < baseOffset + 4; j++) {
			bytesSub[i] = packetBytes[j];
			i++;
		}
		int accum = 0;
		int i2 = 0;
		for (int shiftBy = 0; shiftBy < 32; shiftBy += 8) {
			// The long intermediate is narrowed back to int by the compound assignment, so only
			// the low 32 bits remain.
			accum |= ((long) (bytesSub[i2] & 0xff)) << shiftBy;
			i2++;
		}
		return Float.intBitsToFloat(accum);
	}

	/**
	 * The bytes are first passed through reorderBytes, so any order other than "big" reverses
	 * them. The first resulting byte then becomes the lowest 8 bits of the float's bit pattern.
	 */
	private static float readFloatWithOrder(byte[] bytes, String byteOrder) {
		byte[] reordered = reorderBytes(bytes, byteOrder);
		int accum = 0;
		int i = 0;
		for (int shiftBy = 0; shiftBy < 32; shiftBy += 8) {
			accum |= ((long) (reordered[i] & 0xff)) << shiftBy;
			i++;
		}
		return Float.intBitsToFloat(accum);
	}

	/**
	 * A 4-byte array gives a full int; any other length uses only its first two bytes, so at least
	 * two are required. For {0x01,0x02}, "big" or null gives 258 and any other order gives 513.
	 */
	public static int bytesToInt(byte[] rawBin, String bigEndian) {
		int value = 0;
		if (rawBin.length == 4) {
			int b0 = rawBin[0] & 0xff;
			int b1 = rawBin[1] & 0xff;
			int b2 = rawBin[2] & 0xff;
			int b3 = rawBin[3] & 0xff;
			String byteOrder = (bigEndian == null) ? "big" : bigEndian;
			if ("big".equals(byteOrder)) {
				value = ((b0 << 24) + (b1 << 16) + (b2 << 8) + (b3));
			} else {
				value = (b0 + (( b1 << 8) + (( b2 << 16) + (b3 << 24))));
			}
		} else {
			int b0 = rawBin[0] & 0xff;
			int b1 = rawBin[1] & 0xff;
			String byteOrder = (bigEndian == null) ? "big" : bigEndian;
			if ("big".equals(byteOrder)) {
				value = (b0 << 8) + b1;
			} else {
				value = (b0 + (b1 << 8));
			}
		}
		return value;
	}

	/**
	 * Splits the byte into its high and low nibble; 0xA5 gives "a5".
	 */
	private static String byteToHex(byte b, String charset) throws UnsupportedEncodingException {
		byte[] chars = new byte[2];
		int v = b & 0xff;

		chars[0] = HEX_DIGITS[(v >>> 4)];
		chars[1] = HEX_DIGITS[(v & 0xf)];

		return new String(chars, charset);
	}

	/**
	 * Each byte becomes two lowercase characters, so {0xFF,0x0A} gives "ff0a" and an empty array
	 * gives "". A null charset falls back to UTF-8.
	 */
	public static String bytesToHex(byte[] bytes, String charset) throws UnsupportedEncodingException {
		if (charset == null) {
			charset = "UTF-8";
		}
		byte[] chars = new byte[bytes.length * 2];
		int count = 0;
		for (byte b : bytes) {
			int v = b & 0xff;

			chars[count++] = HEX_DIGITS[(v >>> 4)];
			chars[count++] = HEX_DIGITS[(v & 0xf)];
		}
		return new String(chars, charset);
	}

	/**
	 * Prints "fffefdfcfbfa", the hex of its six sample bytes.
	 */
	private static void printHexSample() throws Exception {
		byte[] bytes = { (byte) 0xFF, (byte) 0xFE, (byte) 0xFD, (byte) 0xFC, (byte) 0xFB, (byte) 0xFA, };
		System.out.println(bytesToHex(bytes, null));
		
	}

	/**
	 * Big-endian encoding, most significant byte first; 258 gives {0,0,1,2}.
	 */
	public static byte[] intToBytes(int value) {
		byte[] intBin = new byte[4];
		intBin[0] = (byte) (value >> 24);
		intBin[1] = (byte) (value >> 16);
		intBin[2] = (byte) (value >> 8);
		intBin[3] = (byte) (value);
		return intBin;
	}

	/**
	 * The unsigned shifts and 0xff masks place each byte of the long, most significant first, into
	 * eight slots.
	 */
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		bytes[0] = (byte) (value >>> 56 & 0xff);
		bytes[1] = (byte) (value >>> 48 & 0xff);
		bytes[2] = (byte) (value >>> 40 & 0xff);
		bytes[3] = (byte) (value >>> 32 & 0xff);
		bytes[4] = (byte) (value >>> 24 & 0xff);
		bytes[5] = (byte) (value >>> 16 & 0xff);
		bytes[6] = (byte) (value >>> 8 & 0xff);
		bytes[7] = (byte) (value & 0xff);
		return bytes;
	}

	private static byte[] shortToBytes(short value) {
		byte[] shortBin = new byte[2];
		shortBin[0] = (byte) (value >> 8);
		shortBin[1] = (byte) (value);
		return shortBin;
	}

	/**
	 * With "big", the same array instance is returned, not a copy. With any other order, including
	 * null, a reversed copy is returned, so {1,2,3} becomes {3,2,1}.
	 */
	public static byte[] reorderBytes(byte[] array, String order) {

		byte[] reorderedBytes = new byte[array.length];
		if ("big".equals(order)) {
			return array;
		} else {
			for (int i = 0; i < reorderedBytes.length; i++) {
				reorderedBytes[i] = array[reorderedBytes.length - (i + 1)];
			}
			return reorderedBytes;
		}
	}
}
