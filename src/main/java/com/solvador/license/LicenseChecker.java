/*
 * Checks the runtime license asset and reports problems in a dialog. checkLicense opens the asset,
 * decodes it with LicenseCodec, and throws an Exception whose message is a localized string found
 * by resource name. showError shows that message with an OK button whose listener finishes the
 * activity.
 */
package com.solvador.license;

import android.app.AlertDialog;
import android.content.Context;

import com.solvador.api.MxpActivity;

import java.io.InputStream;
import java.util.Date;

public final class LicenseChecker {

	private static final LicenseChecker instance = new LicenseChecker();

	private LicenseChecker() {
		// nothing
	}
	
	private static LicenseChecker getInstance() {
		return instance;
	}
	
	private static void checkLicense(Context context) throws Exception {
		InputStream assetStream = null;
		try {
			assetStream = context.getAssets().open("com.wellevel.mxp.runtime.license");
		}catch(Exception e) {
			// getIdentifier returns 0 for an unknown name, and getString(0) then throws
			// Resources.NotFoundException in place of this Exception.
			throw new Exception(context.getString(context.getResources().getIdentifier("mxp_license_msg_notExist", "string", context.getPackageName())));
		}
		if(assetStream == null) {
			throw new Exception(context.getString(context.getResources().getIdentifier("mxp_license_msg_notExist", "string", context.getPackageName())));
		}
		LicenseInfo info;
		try{
			info = LicenseCodec.read(assetStream);
		}catch(Throwable t) {
			t.printStackTrace();
			// Any decode failure, such as a bad key, bad padding or a non-numeric expiry, becomes
			// the abnormal message.
			throw new Exception(context.getString(context.getResources().getIdentifier("mxp_license_msg_abnormal", "string", context.getPackageName())));
		}
		// Passes if the valid flag is set or the expiry is not past. With the flag clear, an
		// expiry one day back throws the expired message, while an expiry equal to now still
		// passes.
		if(info.isValid() || !new Date().after(info.getExpiry())) { 
			return;
		}
		throw new Exception(context.getString(context.getResources().getIdentifier("mxp_license_msg_expired", "string", context.getPackageName())));
	}
	
	private void showError(MxpActivity activity, Exception e) {
		String btnOk = activity.getString(activity.getResources().getIdentifier("mxp_license_alertBtn_ok", "string", activity.getPackageName()));
		new AlertDialog.Builder(activity).setTitle("License Error")
			.setMessage(e.getMessage()).setPositiveButton(btnOk, new LicenseDialogListener(this, activity))
			.show();
	}
}
