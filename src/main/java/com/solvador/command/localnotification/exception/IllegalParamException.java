/*
 * Checked exception that only carries the message passed to its superclass constructor.
 */
package com.solvador.command.localnotification.exception;

public class IllegalParamException extends Exception {
	public IllegalParamException(String message) {
		super(message);
	}
}
