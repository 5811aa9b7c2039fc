/*
 * Shows a non-cancelable error dialog with the given message on the engine's activity. Its single
 * button, labeled Close, passes this runnable to ErrorDialogRetryListener, which resets the engine
 * state and starts the client again.
 */
package com.solvador.r2client.engine;

import android.app.AlertDialog;

final class ErrorDialogWithRetryRunnable implements Runnable {
	final R2DeviceEngine engine;
	private String message;
	
	ErrorDialogWithRetryRunnable(R2DeviceEngine engine, String message) {
		this.engine = engine;
		this.message = message;
	}
	
	@Override
	public final void run() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(engine.mxp);
		dialog.setTitle("R2 Error")
		.setMessage(this.message)
		.setCancelable(false)
		.setNegativeButton("Close", new ErrorDialogRetryListener(this));
		
		AlertDialog alert = dialog.create();
		alert.show();
	}
}
