/*
 * Holds a validity flag and expiry date set once in the constructor, produced by LicenseCodec.read
 * and checked by LicenseChecker.
 */
package com.solvador.license;

import java.util.Date;

public final class LicenseInfo {
	private Date expiry;
	private boolean valid;
	
	public LicenseInfo(boolean _valid, Date _expiry) {
		this.valid = _valid;
		this.expiry = _expiry;
	}

	public final Date getExpiry() {
		return expiry;
	}

	public final boolean isValid() {
		return valid;
	}
}
