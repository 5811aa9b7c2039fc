package com.solvador.r2client;

/**
 * 프로토콜 코드.
 */
public final class ProtocolCodes {
	/** code1. */
	private static byte CODE_ONE = 0x01;
	/** code2. */
	private static byte CODE_TWO = 0x02;
	/** code3. */
	private static byte CODE_NEG_SIXTY_FOUR = -64;
	/** code4. */
	private static byte CODE_NEG_SIXTY_THREE = -63;
	/** code5. */
	private static byte CODE_NEG_SIXTY_TWO = -62;
	/** code6. */
	private static byte CODE_THIRTY_THREE = 0x21;
	/** code7. */
	private static byte CODE_THIRTY_FOUR = 0x22;
	/** code8. */
	private static byte CODE_FORTY_NINE = 0x31;
	/** code9. */
	private static byte CODE_FIFTY = 0x32;
	/** code10. */
	private static byte CODE_FIFTY_ONE = 0x33;
	/** code11. */
	private static byte CODE_FIFTY_TWO = 0x34;
	/** code12. */
	private static byte CODE_SIXTY_FIVE = 0x41;
	/** code13. */
	private static byte CODE_EIGHTY_ONE = 0x51;
}
