/*
 * Holds the compression settings of one packet field: which earlier decoded value carries the
 * flag, the compression type and the bit shift. The settings are set through the constructor and
 * read by the packet parser. The class also offers static big-endian conversions between numbers
 * and bytes, built on ByteBuffer, plus UTF-8 string conversion.
 */
package com.wellevel.mxp.module.comm.socket.codec2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class CompressInfo {

	/**
	 * Position in the parser's list of values decoded so far, whose integer holds the compression
	 * flag.
	 */
	private int indexRef;
	private String type;
	/**
	 * Right-shift applied to the referenced value; a nonzero result means the field is compressed.
	 */
	private int mask;
	
	public CompressInfo() {}

	public CompressInfo(int indexRef, String type, int mask) {
		this.indexRef = indexRef;
		this.type = type;
		this.mask = mask;
	}

	public final int getIndexRef() {
		return indexRef;
	}

	private void setIndexRef(int indexRef) {
		this.indexRef = indexRef;
	}

	public final String getType() {
		return type;
	}

	private void setType(String type) {
		this.type = type;
	}

	public final int getMask() {
		return mask;
	}

	private void setMask(int mask) {
		this.mask = mask;
	}
	
    /**
     * Reads only the first four bytes; fewer than four throw a BufferUnderflowException.
     */
    private static int readIntBigEndian(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getInt();
    }
    
	public static String bytesToUtf8(byte[] bytes) {
		return new String(bytes, Charset.forName("UTF-8"));
	}

	public static byte[] utf8ToBytes(String str) {
		return str.getBytes(Charset.forName("UTF-8"));
	}

	
	/**
	 * Writes the bytes into a 4-byte buffer, so more than four throw a BufferOverflowException.
	 * Flipping moves the read position back to the start, and limits it to what was written, so
	 * fewer than four bytes make getInt fail.
	 */
	public static int bytesToInt(byte[] value) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE/8); 
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(value);
        ((Buffer) buffer).flip();
        return buffer.getInt();
	}
	
	public static byte[] intToBytes(int num) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE/8);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(num);
        return buffer.array();
    }
	
	/**
	 * Reads the first two bytes as a signed big-endian short.
	 */
	public static short bytesToShort(byte[] value) {
        ByteBuffer buffer = ByteBuffer.wrap(value);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getShort();
	}
	
	public static byte[] shortToBytes(short num) {
        ByteBuffer buffer = ByteBuffer.allocate(Short.SIZE/8);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putShort(num);
        return buffer.array();
    }
	
	private static byte[] encodeInt(int number) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(number);
		return buffer.array();
	}
	
	/**
	 * Reads the first eight bytes as a big-endian long.
	 */
	public static long bytesToLong(byte[] value) {
        return ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN).getLong();
    }

	/**
	 * The short is sign-extended to a long before encoding, so -1 gives eight 0xFF bytes and 5
	 * gives seven zeros followed by 5.
	 */
	private static byte[] shortToEightBytes(short l) {
		ByteBuffer buff = ByteBuffer.allocate(Long.SIZE / 8);
		buff.order(ByteOrder.BIG_ENDIAN);
		buff.putLong(l);
		return buff.array();
	}
	
}
