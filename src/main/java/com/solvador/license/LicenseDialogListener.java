/*
 * Click listener for the license error dialog that finishes the activity given at construction,
 * whichever button is pressed.
 */
package com.solvador.license;

import android.content.DialogInterface;

import com.solvador.api.MxpActivity;

final class LicenseDialogListener implements DialogInterface.OnClickListener {
	private MxpActivity activity;
	private LicenseChecker owner;
	
	LicenseDialogListener(LicenseChecker owner, MxpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
