/*
 * Holds a set of byte and int header fields. It is filled partly from a byte array and serialized
 * by toBytes into a 17-byte array. The constructor reads only the first three bytes into type,
 * code and seq, and copies seq into version; every other field stays zero until it is set. toBytes
 * writes status, flags, param, version and checksum, then offset, length and timestamp as four
 * bytes each; type, code and seq are not written out. Every accessor except setChecksum is
 * private, so callers outside the class can only set the checksum and call toBytes.
 */
package com.solvador.r2client.packet;

import com.wellevel.mxp.module.comm.socket.codec2.CompressInfo;

public final class MessageBody2
{
  private byte type;
  private byte code;
  private byte seq;
  private byte status;
  private byte flags;
  private byte param;
  private byte version;
  private byte checksum;
  private int offset;
  private int length;
  private int timestamp;

  public MessageBody2(byte[] bytes)
  {
    try
    {
      // A null or too-short array throws here and is caught below. For a 2-byte array, type and
      // code are assigned and then zeroed again by the catch. version stays at its default of 0
      // because the copy is never reached.
      this.type = bytes[0];
      this.code = bytes[1];
      this.seq = bytes[2];
      this.version = this.seq;
    }
    catch (Exception ex)
    {
      this.type = 0;
      this.code = 0;
      this.seq = 0;
    }
  }

  private byte getType()
  {
    return this.type;
  }
  
  private int getOffset()
  {
    return this.offset;
  }
  
  private void reset()
  {
    this.type = 0;
    this.code = 0;
    this.seq = 0;
  }

  private void setOffset(int paramInt)
  {
    this.offset = paramInt;
  }

  private byte getCode()
  {
    return this.code;
  }

  private int getLength()
  {
    return this.length;
  }

  private void setType(byte paramByte)
  {
    this.type = paramByte;
  }

  private void setLength(int paramInt)
  {
    this.length = paramInt;
  }

  private byte getSeq()
  {
    return this.seq;
  }

  private int getTimestamp()
  {
    return this.timestamp;
  }

  private void setCode(byte paramByte)
  {
    this.code = paramByte;
  }

  private void setTimestamp(int paramInt)
  {
    this.timestamp = paramInt;
  }

  private byte getStatus()
  {
    return this.status;
  }

  private void setSeq(byte paramByte)
  {
    this.seq = paramByte;
  }

  private byte getFlags()
  {
    return this.flags;
  }

  private void setStatus(byte paramByte)
  {
    this.status = paramByte;
  }

  private byte getParam()
  {
    return this.param;
  }

  private void setFlags(byte paramByte)
  {
    this.flags = paramByte;
  }

  private byte getVersion()
  {
    return this.version;
  }

  private void setParam(byte paramByte)
  {
    this.param = paramByte;
  }

  private byte getChecksum()
  {
    return this.checksum;
  }

  private void setVersion(byte paramByte)
  {
    this.version = paramByte;
  }

  public final void setChecksum(byte paramByte)
  {
    this.checksum = paramByte;
  }

  public final byte[] toBytes()
  {
    // Layout: bytes 0–4 hold status, flags, param, version and checksum; bytes 5–8 hold offset,
    // 9–12 length and 13–16 timestamp. The byte order of each int is whatever
    // CompressInfo.intToBytes produces.
    byte[] arrayOfByte = new byte[17];
    arrayOfByte[0] = this.status;
    arrayOfByte[1] = this.flags;
    arrayOfByte[2] = this.param;
    arrayOfByte[3] = this.version;
    arrayOfByte[4] = this.checksum;
    byte[] arrayOfByte2 = CompressInfo.intToBytes(this.offset);
    arrayOfByte[5] = arrayOfByte2[0];
    arrayOfByte[6] = arrayOfByte2[1];
    arrayOfByte[7] = arrayOfByte2[2];
    arrayOfByte[8] = arrayOfByte2[3];
    arrayOfByte2 = CompressInfo.intToBytes(this.length);
    arrayOfByte[9] = arrayOfByte2[0];
    arrayOfByte[10] = arrayOfByte2[1];
    arrayOfByte[11] = arrayOfByte2[2];
    arrayOfByte[12] = arrayOfByte2[3];
    arrayOfByte2 = CompressInfo.intToBytes(this.timestamp);
    arrayOfByte[13] = arrayOfByte2[0];
    arrayOfByte[14] = arrayOfByte2[1];
    arrayOfByte[15] = arrayOfByte2[2];
    arrayOfByte[16] = arrayOfByte2[3];
    return arrayOfByte;
  }
}
