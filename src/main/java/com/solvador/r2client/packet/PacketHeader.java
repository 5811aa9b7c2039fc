package com.solvador.r2client.packet;

/**
 * 패킷 헤더 클래스.
 */
public final class PacketHeader {
	/** type code. */
	private byte typeCode = 0;
	/** sub type. */
	private byte subType = 0;
	/** length. */
	private byte length = 0;
	/** sequence. */
	private byte sequence = 0;
	/** status. */
	private byte status = 0;
	/** reserved. */
	private byte reserved = 0;
	/** checksum. */
	private byte checksum = 0;

	/**
	 * Instantiates a new packet header.
	 *
	 * @param buf the buf
	 */
	public PacketHeader(byte[] buf) {
		// Only the first three bytes are read. Sequence, status and reserved stay 0, and checksum
		// starts as a copy of length. A null buffer or one shorter than three bytes resets all
		// three fields to 0.
		try {
			typeCode = buf[0];
			subType = buf[1];
			length = buf[2];
			checksum = length;
		} catch (Exception e) {
			clearFields();
		}
	}

	/**
	 * Clear fields.
	 */
	private void clearFields() {
		typeCode = 0;
		subType = 0;
		length = 0;
	}
	
	
	/**
	 * type code를 리턴.
	 *
	 * @return byte
	 */
	public final byte getTypeCode() {
		return typeCode;
	}
	
	/**
	 * sub type을 리턴.
	 *
	 * @return byte
	 */
	public final byte getSubType() {
		return subType;
	}
	
	/**
	 * length를 리턴.
	 *
	 * @return byte
	 */
	public final byte getLength() {
		return length;
	}

	/**
	 * sequence를 리턴.
	 *
	 * @return byte
	 */
	private byte getSequence() {
		return sequence;
	}

	/**
	 * status를 리턴.
	 *
	 * @return byte
	 */
	private byte getStatus() {
		return status;
	}

	/**
	 * reserved를 리턴.
	 *
	 * @return byte
	 */
	private byte getReserved() {
		return reserved;
	}

	/**
	 * checksum을 리턴.
	 *
	 * @return byte
	 */
	private byte getChecksum() {
		return checksum;
	}

	/**
	 * type code를 셋팅.
	 *
	 * @param typeCode the new type code
	 */
	private void setTypeCode(byte typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * sub type을 셋팅.
	 *
	 * @param subType the new sub type
	 */
	private void setSubType(byte subType) {
		this.subType = subType;
	}

	/**
	 * length를 셋팅.
	 *
	 * @param length the new length
	 */
	private void setLength(byte length) {
		this.length = length;
	}

	/**
	 * sequence를 셋팅.
	 *
	 * @param sequence the new sequence
	 */
	public final void setSequence(byte sequence) {
		this.sequence = sequence;
	}

	/**
	 * status를 셋팅.
	 *
	 * @param status the new status
	 */
	public final void setStatus(byte status) {
		this.status = status;
	}

	/**
	 * reserved를 -64로 셋팅. 인자 값은 사용하지 않는다.
	 *
	 * @param reserved 사용하지 않음
	 */
	public final void resetReserved(byte reserved) {
		this.reserved = -64;
	}

	/**
	 * checksum을 셋팅.
	 *
	 * @param checksum the new checksum
	 */
	public final void setChecksum(byte checksum) {
		this.checksum = checksum;
	}
	
	/**
	 * bytes를 리턴.
	 *
	 * @return byte[].
	 */
	public final byte[] toBytes() {
		// Serializes sequence, status, reserved and checksum, in that order, as 4 bytes. typeCode,
		// subType and length are not written.
		byte[] buf = new byte[4];
		buf[0] = sequence;		
		buf[1] = status;		
		buf[2] = reserved;		
		buf[3] = checksum;		
		return buf;
	}
}
