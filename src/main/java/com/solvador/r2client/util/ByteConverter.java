/*
 * Provides static helpers that convert between big-endian byte arrays and short, int and long
 * values, and between strings and UTF-8 bytes.
 */
package com.solvador.r2client.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class ByteConverter
{
  /**
   * Input longer than 4 bytes throws BufferOverflowException on put. Shorter input leaves fewer
   * than 4 readable bytes, so getInt throws BufferUnderflowException. For example, {0, 0, 1, 0}
   * gives 256.
   */
  public static int bytesToInt(byte[] paramArrayOfByte)
  {
    ByteBuffer localByteBuffer = ByteBuffer.allocate(4);
    localByteBuffer.order(ByteOrder.BIG_ENDIAN);
    localByteBuffer.put(paramArrayOfByte);
    ((Buffer) localByteBuffer).flip();
    return localByteBuffer.getInt();
  }

  private static int wrapBytesToInt(byte[] paramArrayOfByte)
  {
    return ByteBuffer.wrap(paramArrayOfByte).order(ByteOrder.BIG_ENDIAN).getInt();
  }

  public static long bytesToLong(byte[] paramArrayOfByte)
  {
    // Reads the first 8 bytes; any extra bytes are ignored, and fewer than 8 throw
    // BufferUnderflowException.
    return ByteBuffer.wrap(paramArrayOfByte).order(ByteOrder.BIG_ENDIAN).getLong();
  }

  public static byte[] intToBytes(int paramInt)
  {
    return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(paramInt).array();
  }

  private static byte[] intToBytesBigEndian(int paramInt)
  {
    ByteBuffer localByteBuffer = ByteBuffer.allocate(4);
    localByteBuffer.order(ByteOrder.BIG_ENDIAN);
    localByteBuffer.putInt(paramInt);
    return localByteBuffer.array();
  }

  public static byte[] shortToBytes(short paramShort)
  {
    return ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(paramShort).array();
  }

  private static byte[] shortToEightBytes(short paramShort)
  {
    // The short is sign-extended to a long, so -1 becomes eight 0xFF bytes and 5 becomes seven
    // zero bytes followed by 5.
    return ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(paramShort).array();
  }
  
  public static String bytesToString(byte[] paramArrayOfByte)
  {
    // Malformed UTF-8 sequences are replaced with U+FFFD rather than causing an exception.
    return new String(paramArrayOfByte, Charset.forName("UTF-8"));
  }

  public static short bytesToShort(byte[] bytes) {
    // Only the first two bytes are read, so {0x01, 0x02} gives 258.
    return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getShort();
  }
  
  public static byte[] stringToBytes(String paramString)
  {
    return paramString.getBytes(Charset.forName("UTF-8"));
  }
}
