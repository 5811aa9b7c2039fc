/*
 * Parses a fixed-layout file-info message from a byte array and can serialize two short forms. The
 * constructor reads three single bytes, then short, long and int fields at fixed offsets, and
 * takes everything from index 23 onward as the payload. If that second stage throws, every numeric
 * field becomes zero, the payload becomes null and a line is logged. channel, session and
 * subChannel are never parsed; they are filled through setters and are read only by toRoutingBytes
 * and toBytes.
 */
package com.solvador.r2client.packet;

import android.util.Log;

import com.wellevel.mxp.module.comm.socket.codec2.CompressInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SfileInfo
{
  private byte headerA ;
  private byte headerB ;
  private byte kind;
  private short pageCount;
  private short pageSize;
  private long fileSize;
  private short chunkCount;
  private short chunkSeq;
  private int payloadLength;
  private byte[] payload;
  private byte channel;
  private byte session;
  private byte subChannel;

  public SfileInfo(byte[] bytes)
  {
    // These three reads sit outside the try, so an array shorter than 3 bytes, or a null array,
    // throws out of the constructor instead of rolling back.
    this.headerA = bytes[0];
    this.headerB = bytes[1];
    this.kind = bytes[2];
    try
    {
      // Fixed offsets: pageCount 3-4, pageSize 5-6, fileSize 7-14, chunkCount 15-16, chunkSeq 17-18,
      // payloadLength 19-22, payload 23 onward.
      this.pageCount = CompressInfo.bytesToShort(new byte[] { bytes[3], bytes[4] });
      this.pageSize = CompressInfo.bytesToShort(new byte[] { bytes[5], bytes[6] });
      this.fileSize = CompressInfo.bytesToLong(new byte[] { bytes[7], bytes[8], bytes[9], bytes[10], bytes[11], bytes[12], bytes[13], bytes[14] });
      this.chunkCount = CompressInfo.bytesToShort(new byte[] { bytes[15], bytes[16] });
      this.chunkSeq = CompressInfo.bytesToShort(new byte[] { bytes[17], bytes[18] });

      // The payload length is decoded big-endian directly with ByteBuffer rather than through
      // CompressInfo.
      byte[] arrayOfByte3 = { bytes[19], bytes[20], bytes[21], bytes[22] };
      ByteBuffer localByteBuffer2 = ByteBuffer.allocate(4);
      localByteBuffer2.order(ByteOrder.BIG_ENDIAN);
      localByteBuffer2.put(arrayOfByte3);
      ((Buffer) localByteBuffer2).flip();
      // For example, bytes 19–22 of 00 00 01 00 give 256.
      this.payloadLength = localByteBuffer2.getInt();
      
      // Exactly 23 bytes yields an empty payload, and fewer throws into the catch. The decoded
      // payloadLength is not compared with this length.
      this.payload = new byte[bytes.length - 23];
      System.arraycopy(bytes, 23, this.payload, 0, bytes.length - 23);
    }
    catch (Exception exception)
    {
      // The catch zeroes fields that may already have been decoded; headerA, headerB and kind keep
      // the values read before the try.
      this.pageCount = 0;
      this.pageSize = 0;
      this.fileSize = 0L;
      this.chunkCount = 0;
      this.chunkSeq = 0;
      this.payloadLength = 0;
      this.payload = null;
      
      Log.d("R2Client", ">>> R2ClientTxReflectSfileInfo " + "rollbacked : " + exception.getMessage());
    }
  }

  private long getFileSize() {
    return this.fileSize;
  }

  /**
   * Clears the same fields the constructor's catch clears; the headers, kind and the routing bytes
   * are left untouched.
   */
  private void reset() {
    this.pageCount = 0;
    this.pageSize = 0;
    this.fileSize = 0L;
    this.chunkCount = 0;
    this.chunkSeq = 0;
    this.payloadLength = 0;
    this.payload = null;
  }

  private void setPayloadLength(int paramInt)
  {
    this.payloadLength = paramInt;
  }

  private void setFileSize(long paramLong)
  {
    this.fileSize = paramLong;
  }

  private void setPageCount(short paramShort)
  {
    this.pageCount = paramShort;
  }

  private void setPayload(byte[] paramArrayOfByte)
  {
    this.payload = paramArrayOfByte;
  }

  private void setPageSize(short paramShort)
  {
    this.pageSize = paramShort;
  }

  private byte getKind()
  {
    return this.kind;
  }

  private void setChunkCount(short paramShort)
  {
    this.chunkCount = paramShort;
  }

  private byte getChannel()
  {
    return this.channel;
  }

  private void setHeaderA(byte paramByte)
  {
    this.headerA = paramByte;
  }

  private void setChunkSeq(short paramShort)
  {
    this.chunkSeq = paramShort;
  }

  private byte getSession()
  {
    return this.session;
  }

  private void setHeaderB(byte paramByte)
  {
    this.headerB = paramByte;
  }

  private byte getSubChannel()
  {
    return this.subChannel;
  }

  private void setKind(byte paramByte)
  {
    this.kind = paramByte;
  }
  
  public final byte getHeaderA()
  {
    return this.headerA;
  }
  
  public final int getPayloadLength()
  {
    return this.payloadLength;
  }

  public final short getPageCount()
  {
    return this.pageCount;
  }

  public final void setChannel(byte paramByte)
  {
    this.channel = paramByte;
  }

  public final byte[] getPayload()
  {
    return this.payload;
  }

  public final byte getHeaderB()
  {
    return this.headerB;
  }

  public final short getPageSize()
  {
    return this.pageSize;
  }
  
  public final void setSession(byte paramByte)
  {
    this.session = paramByte;
  }

  public final byte[] toRoutingBytes() {
    // Channel, session and subChannel in that order; each is 0 unless its setter has been called.
    return new byte[] { this.channel, this.session, this.subChannel };
  }

  public final short getChunkCount()
  {
    return this.chunkCount;
  }

  public final void setSubChannel(byte paramByte)
  {
    this.subChannel = paramByte;
  }

  /**
   * Layout: channel, session, subChannel, kind, then pageSize as two bytes. pageCount, fileSize,
   * chunkCount and payload are not included.
   */
  public final byte[] toBytes() {
    byte[] arrayOfByte = new byte[6];
    
    arrayOfByte[0] = this.channel;
    arrayOfByte[1] = this.session;
    arrayOfByte[2] = this.subChannel;
    arrayOfByte[3] = this.kind;
    
    // A fresh ByteBuffer is big-endian, so the high byte comes first: a pageSize of 512 gives
    // 0x02, 0x00.
    byte[] arrayOfByte2 = ByteBuffer.allocate(2).putShort(this.pageSize).array();
    arrayOfByte[4] = arrayOfByte2[0];
    arrayOfByte[5] = arrayOfByte2[1];
    
    return arrayOfByte;
  }

  public final short getChunkSeq()
  {
    return this.chunkSeq;
  }
}
