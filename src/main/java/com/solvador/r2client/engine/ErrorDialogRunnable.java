/*
 * Shows an error dialog with the given message on the engine's activity. It is not cancelable, so
 * its Close button is the only way out, and that button's listener reaches the engine through this
 * runnable. It must run on the UI thread, since it builds and shows a dialog.
 */
package com.solvador.r2client.engine;

import android.app.AlertDialog;

final class ErrorDialogRunnable implements Runnable {
	final R2DeviceEngine engine;
	private String message;
	
	ErrorDialogRunnable(R2DeviceEngine engine, String message) {
		this.engine = engine;
		this.message = message;
	}
	
	@Override
	public final void run() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(engine.mxp);
		dialog.setTitle("R2 Error")
		.setMessage(this.message)
		.setCancelable(false)
		.setNegativeButton("Close", new ErrorDialogCloseListener(this));
		AlertDialog alert = dialog.create();
		alert.show();
	}
}
