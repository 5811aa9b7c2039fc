package com.solvador.command.appcomm;

/**
 * MAppComm 의 오류. 코드 1 accountType 없음, 2 key 없음, 3 빈 인자, 4 account 추가 실패, 5 SecurityException.
 */
public class AppCommException extends Exception {

	private final int errorCode;

	public AppCommException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
