package com.solvador.r2client;

/**
 * Error codes of the R2 engine. The engine also sends the literal codes 101-104 and 202, so these
 * codes keep apart from them.
 */
public enum R2ClientErrors {
	R2_PROTOCOL_ERROR(100, "Invalid protocol data"),
	R2_COMMAND_ERROR(105, "Unknown command"),
	R2_FILE_WRITE_ERROR(201, "Could not write the file"),
	R2_FILE_REMOVE_ERROR(203, "Could not remove the file"),
	R2_INTERNAL_ERROR(300, "Internal error"),
	R2_CONNECTION_ERROR(301, "Connection lost"),
	R2_CANCEL_ERROR(302, "Reflection cancelled");

	private int code;
	private String message;

	private R2ClientErrors(int code, String message) {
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
