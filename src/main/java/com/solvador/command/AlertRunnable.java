package com.solvador.command;

import android.app.AlertDialog;

/**
 * Generic runnable class for executing an alert dialog in the UI thread.
 */
final class AlertRunnable implements Runnable {
	final boolean finishOnClose;
	private	String message;
	private	String title;
	private	String buttonText;
	final	MxpBaseDelegator delegator;

	/**
	 * Alert runnable used to initiate an error and correctly display an
	 * alert.
	 * @param delegator the MxpBaseDelegator
	 * @param message the alert's message to display
	 * @param title the alert's title
	 * @param buttonText the alert's button text
	 * @param finishOnClose flag indicating whether the dialog should end the activity on close
	 */
	AlertRunnable(MxpBaseDelegator delegator, String message,
			String title,
			String buttonText, boolean finishOnClose) {
		this.delegator = delegator;
		this.message = message;
		this.title = title;
		this.buttonText = buttonText;
		this.finishOnClose = finishOnClose;
	}

	/**
	 * The run method of the class to execute the runnable when it's dispatched.
	 */
	@Override
	public final void run() {
		try {
			AlertDialog.Builder dlg = new AlertDialog.Builder(delegator.mxp);
			dlg.setMessage(message);
			dlg.setTitle(title);
			dlg.setCancelable(false);
			dlg.setPositiveButton(buttonText, new AlertDismissListener(
					this));
			if (MxpBaseDelegator.isDestroy) {
				return;
			} else {
				dlg.create();
				dlg.show();
			}
		} catch (Exception e) {
			delegator.mxp.finish();
		}
	}
}
