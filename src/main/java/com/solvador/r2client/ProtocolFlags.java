package com.solvador.r2client;

/**
 * 프로토콜 플래그.
 */
public final class ProtocolFlags {
	/** flag1. */
	private static byte FLAG_ONE = 0x01;
	/** flag2. */
	private static byte FLAG_TWO = 0x02;
	/** flag3. */
	private static byte FLAG_THREE = 0x03;
}
