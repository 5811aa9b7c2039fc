/*
 * Checked exception that only carries the message passed to its superclass constructor.
 */
package com.solvador.command.localnotification.exception;

public class NotExistLocalNotification extends Exception {
	public NotExistLocalNotification(String message) {
		super(message);
	}
}
