package com.solvador.command.mdm;

/**
 * An MDM check that could not run; code 0 = MDM disabled in the configuration.
 */
public class MDMException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public MDMException(int code, String message) {
		super(message);
		this.code = code;
	}
}
