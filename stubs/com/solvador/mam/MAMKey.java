package com.solvador.mam;

/**
 * Stand-in for the MAM SDK's shared flags (see MAMManager).
 */
public class MAMKey {

	/** Set when the MAM service has wiped the app's data; the app resets its versions and clears it. */
	public static boolean isRemovedInternalData = false;
}
