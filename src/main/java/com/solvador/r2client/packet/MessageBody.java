package com.solvador.r2client.packet;

import com.wellevel.mxp.module.comm.socket.codec2.CompressInfo;

/**
 * body instance.
 */
public final class MessageBody {
	/** header type. */
	private byte headerType = 0;
	/** header sub type. */
	private byte headerSubType = 0;
	/** header version. */
	private byte headerVersion = 0;
	/** number of files in the batch. */
	private short totalFiles = 0;
	/** index of this file in the batch. */
	private short fileIndex = 0;
	/** flag byte. */
	private byte flagByte = 0;
	/** payload length. */
	private short payloadLength = 0;
	/** user id. */
	private String userId = "";
	/** text length. */
	private short textLength = 0;
	/** text. */
	private String text = null;
	/** data length. */
	private short dataLength = 0;
	/** data. */
	private String data = null;
	/** file size. */
	private long fileSize = 0;
	/** next index. */
	private int nextIndex = 0;

	/** code E. */
	private byte codeE = 0;
	/** code F. */
	private byte codeF = 0;
	/** code G. */
	private byte codeG = 0;
	/** code H. */
	private byte codeH = 0;
	/** code I. */
	private byte codeI = 0;

	/**
	 * Instantiates a new message body.
	 *
	 * @param buf
	 *            the buf
	 */
	public MessageBody(byte[] buf) {
		// Read in order: type, sub type and version (1 byte each), total files and file index
		// (2 each), flag (1), payload length (2), then that many bytes as userId. Text length (2)
		// and text follow, then data length (2) and data, then an 8-byte file size.
		int currentIdx = 0;
		// These three reads are outside the try. A null buffer or one shorter than three bytes
		// makes the constructor throw instead of resetting fields.
		headerType = buf[currentIdx++];
		headerSubType = buf[currentIdx++];
		headerVersion = buf[currentIdx++];
		// codeH copies the version, so toBytes writes it at index 3 unless setCodeH replaces it.
		codeH = headerVersion;

		try {
			byte[] temp = new byte[2];
			temp[0] = buf[currentIdx++];
			temp[1] = buf[currentIdx++];
			totalFiles = CompressInfo.bytesToShort(temp);

			temp = new byte[2];
			temp[0] = buf[currentIdx++];
			temp[1] = buf[currentIdx++];
			fileIndex = CompressInfo.bytesToShort(temp);

			flagByte = buf[currentIdx++];

			temp = new byte[2];
			temp[0] = buf[currentIdx++];
			temp[1] = buf[currentIdx++];
			payloadLength = CompressInfo.bytesToShort(temp);

			// Lengths are signed shorts, at most 32767. A negative length makes the allocation
			// throw, and the catch handles it like a truncated buffer.
			temp = new byte[payloadLength];
			for (int i = 0; i < payloadLength; i++) {
				temp[i] = buf[currentIdx++];
			}
			userId = CompressInfo.bytesToUtf8(temp);

			// textLength
			temp = new byte[2];
			temp[0] = buf[currentIdx++];
			temp[1] = buf[currentIdx++];
			textLength = CompressInfo.bytesToShort(temp);

			temp = new byte[textLength];
			// text
			for (int i = 0; i < textLength; i++) {
				temp[i] = buf[currentIdx++];
			}

			text = CompressInfo.bytesToUtf8(temp);

			temp = new byte[2];			
			temp[0] = buf[currentIdx++];
			temp[1] = buf[currentIdx++];			
			dataLength = CompressInfo.bytesToShort(temp);
			
			temp = new byte[dataLength];
			for (int i = 0; i < dataLength; i++) {
				temp[i] = buf[currentIdx++];
			}
			
			data = CompressInfo.bytesToUtf8(temp);		

			// file size (8 bytes)
			temp = new byte[8];
			temp[0] = buf[currentIdx++];
			temp[1] = buf[currentIdx++];
			temp[2] = buf[currentIdx++];
			temp[3] = buf[currentIdx++];
			
			temp[4] = buf[currentIdx++];
			temp[5] = buf[currentIdx++];
			temp[6] = buf[currentIdx++];
			temp[7] = buf[currentIdx++];
			
			fileSize = CompressInfo.bytesToLong(temp);

			// Offset just past the file size. With all three lengths zero it is 22
			// (3+2+2+1+2+2+2+8). Payload 4, text 5 and data 3 give 34.
			this.nextIndex = currentIdx;
		} catch (Exception e) {
			// On failure the header bytes and codeH are kept and nextIndex stays 0. userId, text
			// and data become null, so their getters can return null.
			totalFiles = 0;
			fileIndex = 0;
			flagByte = 0;
			payloadLength = 0;
			userId = null;
			textLength = 0;
			text = null;
			dataLength = 0;
			data = null;
			fileSize = 0;
		}
	}

	/**
	 * 모든 필드를 지운다.
	 */
	private void clearFields() {
		totalFiles = 0;
		fileIndex = 0;
		flagByte = 0;
		payloadLength = 0;
		userId = null;
		textLength = 0;;
		text = null;;
		dataLength = 0;
		data = null;
		fileSize = 0;
	}

	/**
	 * type을 리턴.
	 *
	 * @return byte
	 */
	public final byte getHeaderType() {
		return headerType;
	}

	/**
	 * headerSubType을 리턴.
	 *
	 * @return byte
	 */
	public final byte getHeaderSubType() {
		return headerSubType;
	}

	/**
	 * headerVersion을 리턴.
	 *
	 * @return byte
	 */
	public final byte getHeaderVersion() {
		return headerVersion;
	}

	/**
	 * userIdLength을 리턴.
	 *
	 * @return short
	 */
	public final short getTotalFiles() {
		return totalFiles;
	}

	/**
	 * deviceIdLength을 리턴.
	 *
	 * @return short
	 */
	public final short getFileIndex() {
		return fileIndex;
	}

	/**
	 * flagByte을 리턴.
	 *
	 * @return byte
	 */
	public final byte getFlagByte() {
		return flagByte;
	}

	/**
	 * payloadLength을 리턴.
	 *
	 * @return short
	 */
	private short getPayloadLength() {
		return payloadLength;
	}

	/**
	 * userId을 리턴.
	 *
	 * @return userId
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * textLength을 리턴.
	 *
	 * @return textLength
	 */
	public final short getTextLength() {
		return textLength;
	}

	/**
	 * text을 리턴.
	 *
	 * @return text
	 */
	public final String getText() {
		return text;
	}

	/**
	 * dataLength을 리턴.
	 *
	 * @return short
	 */
	private short getDataLength() {
		return dataLength;
	}

	/**
	 * data을 리턴.
	 *
	 * @return data
	 */
	public final String getData() {
		return data;
	}

	/**
	 * timestamp을 리턴.
	 *
	 * @return long
	 */
	public final long getFileSize() {
		return fileSize;
	}

	/**
	 * nextIndex을 리턴.
	 *
	 * @return int
	 */
	public final int getNextIndex() {
		return nextIndex;
	}

	/**
	 * codeE을 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeE() {
		return codeE;
	}

	/**
	 * codeF을 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeF() {
		return codeF;
	}

	/**
	 * codeG을 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeG() {
		return codeG;
	}

	/**
	 * codeH을 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeH() {
		return codeH;
	}

	/**
	 * codeI을 리턴.
	 *
	 * @return byte
	 */
	private byte getCodeI() {
		return codeI;
	}

	/**
	 * headerType을 셋팅.
	 *
	 * @param headerType
	 *            the new headerType
	 */
	private void setUserIdByte(byte headerType) {
		this.headerType = headerType;
	}

	/**
	 * headerSubType을 셋팅.
	 *
	 * @param headerSubType
	 *            the new headerSubType
	 */
	private void setHeaderSubType(byte headerSubType) {
		this.headerSubType = headerSubType;
	}

	/**
	 * headerVersion을 셋팅.
	 *
	 * @param headerVersion
	 *            the new headerVersion
	 */
	private void setHeaderVersion(byte headerVersion) {
		this.headerVersion = headerVersion;
	}

	/**
	 * userIdLength을 셋팅.
	 *
	 * @param totalFiles
	 *            the new totalFiles
	 */
	private void setTotalFiles(short totalFiles) {
		this.totalFiles = totalFiles;
	}

	/**
	 * deviceIdLength을 셋팅.
	 *
	 * @param fileIndex
	 *            the new fileIndex
	 */
	private void setFileIndex(short fileIndex) {
		this.fileIndex = fileIndex;
	}

	/**
	 * flagByte을 셋팅.
	 *
	 * @param flagByte
	 *            the new flagByte
	 */
	private void setFlagByte(byte flagByte) {
		this.flagByte = flagByte;
	}

	/**
	 * payloadLength을 셋팅.
	 *
	 * @param payloadLength
	 *            the new payloadLength
	 */
	private void setPayloadLength(short payloadLength) {
		this.payloadLength = payloadLength;
	}

	/**
	 * userId을 셋팅.
	 *
	 * @param userId
	 *            the new userId
	 */
	private void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * dataLength을 셋팅.
	 *
	 * @param dataLength
	 *            the new dataLength
	 */
	private void setDataLength(short dataLength) {
		this.dataLength = dataLength;
	}

	/**
	 * textLength을 셋팅.
	 *
	 * @param textLength
	 *            the new textLength
	 */
	private void setTextLength(short textLength) {
		this.textLength = textLength;
	}

	/**
	 * text을 셋팅.
	 *
	 * @param text
	 *            the new text
	 */
	private void setText(String text) {
		this.text = text;
	}

	/**
	 * data을 셋팅.
	 *
	 * @param data
	 *            the new data
	 */
	private void setData(String data) {
		this.data = data;
	}

	/**
	 * timestamp을 셋팅.
	 *
	 * @param fileSize
	 *            the new fileSize
	 */
	private void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * codeE을 셋팅.
	 *
	 * @param codeE
	 *            the new codeE
	 */
	public final void setCodeE(byte codeE) {
		this.codeE = codeE;
	}

	/**
	 * codeF을 셋팅.
	 *
	 * @param codeF
	 *            the new codeF
	 */
	public final void setCodeF(byte codeF) {
		this.codeF = codeF;
	}

	/**
	 * codeG을 셋팅.
	 *
	 * @param codeG
	 *            the new codeG
	 */
	public final void setCodeG(byte codeG) {
		this.codeG = codeG;
	}

	/**
	 * codeH을 셋팅.
	 *
	 * @param codeH
	 *            the new codeH
	 */
	public final void setCodeH(byte codeH) {
		this.codeH = codeH;
	}

	/**
	 * codeI을 셋팅.
	 *
	 * @param codeI
	 *            the new codeI
	 */
	public final void setCodeI(byte codeI) {
		this.codeI = codeI;
	}

	/**
	 * bytes를 리턴.
	 *
	 * @return byte[].
	 */
	public final byte[] toBytes() {
		// Writes only the five code bytes, codeE through codeI. None of the parsed fields are
		// included.
		byte[] result = new byte[5];
		result[0] = this.codeE;
		result[1] = this.codeF;
		result[2] = this.codeG;
		result[3] = this.codeH;
		result[4] = this.codeI;

		return result;
	}

}
