/*
 * Holds private strings for a license asset name, an action and a path; the asset name equals the
 * one LicenseChecker opens.
 */
package com.solvador.license;

public final class LicenseConstants {

	// MXP License용
	private static String runtimeLicenseAsset = "com.wellevel.mxp.runtime.license";
	private static String licenseAction = "com.wellevel.mxp.license";
	private static String licensePath = "/license";
	

}
