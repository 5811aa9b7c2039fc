package com.solvador.r2client.packet;

import com.wellevel.mxp.module.comm.socket.codec2.CompressInfo;

/**
 * 패킷 생성.
 */
public final class PacketBuilder {
	/** header type. */
	private byte headerType = 0;
	/** header sub type. */
	private byte headerSubType = 0;
	/** header version. */
	private byte headerVersion = 0;
	/** code D. */
	private byte codeD = 0;
	/** code E. */
	private byte codeE = 0;
	/** code F. */
	private byte codeF = 0;
	/** code G. */
	private byte codeG = 0;
	/** sequence number. */
	private int sequenceNumber = 0;
	/** user id bytes. */
	private byte[] userIdBytes = new byte[2];
	/** text bytes. */
	private byte[] textBytes = null;
	/** text length bytes. */
	private byte[] textLengthBytes = new byte[2];
	/** data bytes. */
	private byte[] dataBytes = null;

	/**
	 * Instantiates a new packet builder.
	 *
	 * @param buf
	 *            the buf
	 */
	public PacketBuilder(byte[] buf) {
		// Reads three bytes. codeG copies the version, so toBytes writes it at index 3. If the
		// buffer is shorter than three bytes, the header fields reset to 0 and codeG stays 0.
		try {
			headerType = buf[0];
			headerSubType = buf[1];
			headerVersion = buf[2];
			codeG = headerVersion;
		} catch (Exception e) {
			clearFields();
		}
	}

	/**
	 * type을 리턴.
	 *
	 * @return byte
	 */
	private byte getHeaderType() {
		return headerType;
	}

	/**
	 * headerSubType을 리턴.
	 *
	 * @return byte
	 */
	private byte getHeaderSubType() {
		return headerSubType;
	}

	/**
	 * headerVersion을 리턴.
	 *
	 * @return byte
	 */
	private byte getHeaderVersion() {
		return headerVersion;
	}

	/**
	 * userIdBytes를 리턴.
	 *
	 * @return byte[]
	 */
	private byte[] getUserIdBytes() {
		return userIdBytes;
	}

	/**
	 * textBytes를 리턴.
	 *
	 * @return byte[]
	 */
	private byte[] getTextBytes() {
		return textBytes;
	}

	/**
	 * textLengthBytes를 리턴.
	 *
	 * @return byte[]
	 */
	private byte[] getTextLengthBytes() {
		return textLengthBytes;
	}

	/**
	 * dataBytes를 리턴.
	 *
	 * @return byte[]
	 */
	private byte[] getDataBytes() {
		return dataBytes;
	}

	/**
	 * 패킷 순서를 리턴한다.
	 *
	 * @return int
	 */
	private int getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * codeD를 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeD() {
		return codeD;
	}

	/**
	 * codeE를 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeE() {
		return codeE;
	}

	/**
	 * codeF를 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeF() {
		return codeF;
	}

	/**
	 * codeG를 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeG() {
		return codeG;
	}

	/**
	 * 모든 필드를 지운다.
	 */
	private void clearFields() {
		headerType = 0;
		headerSubType = 0;
		headerVersion = 0;
	}

	
	/**
	 * Sets the header type.
	 * 
	 * @param headerType
	 *            the new header type
	 */
	private void setHeaderType(byte headerType) {
		this.headerType = headerType;
	}

	/**
	 * Sets the header sub type.
	 * 
	 * @param headerSubType
	 *            the new header sub type
	 */
	private void setHeaderSubType(byte headerSubType) {
		this.headerSubType = headerSubType;
	}

	/**
	 * Sets the header version.
	 * 
	 * @param headerVersion
	 *            the new header version
	 */
	private void setHeaderVersion(byte headerVersion) {
		this.headerVersion = headerVersion;
	}

	/**
	 * codeD를 셋팅.
	 *
	 * @param codeD the new code D
	 */
	private void setCodeD(byte codeD) {
		this.codeD = codeD;
	}

	/**
	 * codeE를 셋팅.
	 *
	 * @param codeE the new code E
	 */
	private void setCodeE(byte codeE) {
		this.codeE = codeE;
	}

	/**
	 * codeF를 셋팅.
	 *
	 * @param codeF the new code F
	 */
	private void setCodeF(byte codeF) {
		this.codeF = codeF;
	}

	/**
	 * codeG를 셋팅.
	 *
	 * @param codeG the new code G
	 */
	private void setCodeG(byte codeG) {
		this.codeG = codeG;
	}

	/**
	 * text와 그 길이를 셋팅.
	 *
	 * @param traceId trace id
	 */
	private void setUserId(String traceId) {
		// The (short) cast wraps lengths above 32767, so 40000 bytes gives -25536.
		textBytes = CompressInfo.utf8ToBytes(traceId);
		userIdBytes = CompressInfo.shortToBytes((short) textBytes.length);
	}

	/**
	 * Sets the data.
	 * 
	 * @param buf
	 *            the new data
	 */
	private void setData(String buf) {
		// textLengthBytes holds the length of dataBytes. The same wrap above 32767 applies.
		dataBytes = CompressInfo.utf8ToBytes(buf);
		textLengthBytes = CompressInfo.shortToBytes((short) dataBytes.length);
	}

	/**
	 * 패킷 순서를 셋팅한다.
	 *
	 * @param sequenceNumber 패킷 순서
	 */
	public final void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * convert to bytes.
	 * 
	 * @return byte[]
	 */
	public final byte[] toBytes() {
		// The first 8 bytes are codeD, codeE, codeF and codeG, then the sequence number as 4 bytes
		// from intToBytes.
		byte[] bytes = new byte[8];
		bytes[0] = codeD;
		bytes[1] = codeE;
		bytes[2] = codeF;
		bytes[3] = codeG;

		byte[] sn = CompressInfo.intToBytes(sequenceNumber);
		bytes[4] = sn[0];
		bytes[5] = sn[1];
		bytes[6] = sn[2];
		bytes[7] = sn[3];

		byte[] result = null;
		// Layout: the 8 bytes, the 2-byte text length, the text, the 2-byte data length, then the
		// data. Text of 5 bytes and data of 3 give 8+2+5+2+3 = 20.
		if (textBytes != null && dataBytes != null) {
			result = new byte[bytes.length + userIdBytes.length + textBytes.length + textLengthBytes.length
					+ dataBytes.length];

			System.arraycopy(bytes, 0, result, 0, bytes.length);
			System.arraycopy(userIdBytes, 0, result, bytes.length, userIdBytes.length);
			System.arraycopy(textBytes, 0, result, bytes.length + userIdBytes.length, textBytes.length);

			System.arraycopy(textLengthBytes, 0, result, bytes.length + userIdBytes.length + textBytes.length,
					textLengthBytes.length);

			System.arraycopy(dataBytes, 0, result,
					bytes.length + userIdBytes.length + textBytes.length + textLengthBytes.length, dataBytes.length);

		} else if (textBytes != null && dataBytes == null) {
			// Text only: 8+2+5 = 15 bytes for 5 text bytes.
			result = new byte[bytes.length + userIdBytes.length + textBytes.length];
			System.arraycopy(bytes, 0, result, 0, bytes.length);
			System.arraycopy(userIdBytes, 0, result, bytes.length, userIdBytes.length);
			System.arraycopy(textBytes, 0, result, bytes.length + userIdBytes.length, textBytes.length);

		} else if (textBytes == null && dataBytes != null) {
			result = new byte[bytes.length + textLengthBytes.length + dataBytes.length];

			System.arraycopy(textLengthBytes, 0, result, bytes.length, textLengthBytes.length);
			System.arraycopy(dataBytes, 0, result, bytes.length + textLengthBytes.length, dataBytes.length);

		} else {
			// With neither text nor data set, the 8-byte array itself is returned.
			result = bytes;
		}

		return result;
	}
}
