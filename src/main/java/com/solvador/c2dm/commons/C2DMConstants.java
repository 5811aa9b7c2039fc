/*
 * Shared result codes that the registration and unregistration steps return, and whose names are
 * sent as error strings in registration broadcasts.
 */
package com.solvador.c2dm.commons;

public interface C2DMConstants {
	public enum C2dmResult {
		OK,
		SERVICE_NOT_AVAILABLE,
		ACCOUNT_MISSING,
		AUTHENTICATION_FAILED,
		TOO_MANY_REGISTRATIONS,
		INVALID_SENDER,
		PHONE_REGISTRATION_ERROR,
		THIRD_SERVER_NOT_AVAILABLE,
		THIRD_SERVER_AUTHENTICATION_FAILED,
		THIRD_SERVER_ERROR,
		APPLICATION_ERROR,
	}
}
