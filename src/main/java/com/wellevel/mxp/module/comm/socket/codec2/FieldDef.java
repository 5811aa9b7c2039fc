/*
 * Describes one field of a packet layout: its JSON key, its value type, and either a fixed byte
 * length or the positions of earlier values that give its length, plus optional compression
 * settings. Instances are filled by the packet parser when it loads its layout specification.
 */
package com.wellevel.mxp.module.comm.socket.codec2;

public final class FieldDef {
	
	/**
	 * A length above zero is fixed; otherwise lengthRefs supplies the length.
	 */
	private int length;
	private CompressInfo compress;
	private String key;
	/**
	 * Indexes into the values already decoded in the current record; the parser accepts one or two
	 * entries.
	 */
	private int[] lengthRefs;
	private String packetType;
	private String command;

	public FieldDef() {
	}

	private String getCommand() {
		return command;
	}

	public final int getLength() {
		return length;
	}

	public final CompressInfo getCompress() {
		return compress;
	}

	public final String getKey() {
		return key;
	}

	public final void setLength(int length) {
		this.length = length;
	}

	public final void setCompress(CompressInfo compress) {
		this.compress = compress;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final void setLengthRefs(int[] lengthRefs) {
		this.lengthRefs = lengthRefs;
	}

	public final int[] getLengthRefs() {
		return lengthRefs;
	}

	public final String getPacketType() {
		return packetType;
	}

	public final void setPacketType(String packetType) {
		this.packetType = packetType;
	}

	public final void setCommand(String command) {
		this.command = command;
	}

}
