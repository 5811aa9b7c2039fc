/*
 * Builds and shows the initialize confirmation dialog on PopupHelper's activity, so createPopup
 * must have set that field before this runs. OK proceeds through InitConfirmListener, and Cancel
 * backs out through InitCancelListener. Because the dialog is not cancelable, the back key cannot
 * close it.
 */
package com.solvador.r2client.engine;

import android.app.AlertDialog;

final class InitDialogRunnable implements Runnable {
	private InitializeTouchListener touchListener;
	
	InitDialogRunnable(InitializeTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	@Override
	public final void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(PopupHelper.activity);
		builder.setTitle("R2 Initialize");
		builder.setMessage("Trying to initialize this app. If it is finished, this app will be terminated itself. Do you want to continue?");
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new InitConfirmListener(this));
		builder.setNegativeButton("Cancel", new InitCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
	}
}
