/*
 * Checked exception that carries an integer error code alongside either a wrapped cause or a
 * message; the four constants are the codes callers pass in, and getErrorCode returns whichever
 * one was given at construction.
 */
package com.solvador.layout.exception;

/**
 * MXP 페이지와 관련된 errorCode를 정의하고 error code를 포함한 예외클래스
 */
public class MXPHybridLayoutException extends Exception {
	private static final long serialVersionUID = 2685031929817325122L;

	public static final int LAYOUT_FILE_NOT_EXIST = 0;
	public static final int LAYOUT_FILE_BROKEN = 1;
	public static final int LAYOUT_FILE_INVALID = 2;
	public static final int LAYOUT_NATIVE_INVALID = 3;

	private int errorCode;

	public MXPHybridLayoutException(Exception e, int errorCode) {
		super(e);
		this.errorCode = errorCode;
	}

	public MXPHybridLayoutException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
