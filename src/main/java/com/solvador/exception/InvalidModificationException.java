/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.solvador.exception;

public class InvalidModificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidModificationException(String message) {
		super(message);
	}
}
