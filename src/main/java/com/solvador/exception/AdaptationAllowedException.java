/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.solvador.exception;

public class AdaptationAllowedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdaptationAllowedException(String message) {
		super(message);
	}
}
