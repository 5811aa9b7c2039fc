package com.solvador.command.multiwebview;

/**
 * Errors of the multi web view plugin, sent to the script as {code, message}.
 */
public enum MMultiError {
	INVALID_PARAMETER(100, "Invalid parameter"),
	NOT_FOUND_WEBVIEW(200, "Web view not found"),
	MALFORMED_URL(300, "Malformed URL");

	private int code;
	private String message;

	private MMultiError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public final int getCode() {
		return code;
	}

	public final String getMessage() {
		return message;
	}
}
