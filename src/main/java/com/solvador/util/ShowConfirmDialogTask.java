/*
 * Shows the download-failed alert on the UI thread with both buttons. The positive button runs the
 * given listener. The negative button always gets CancelUpdateListener, which reports to the same
 * callback.
 */
package com.solvador.util;

import android.content.DialogInterface;

import com.solvador.command.resourceUpdate.ResourceUpdateIF;

final class ShowConfirmDialogTask implements Runnable {

	private ResourceUpdateHandler owner;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private DialogInterface.OnClickListener listener;
	private ResourceUpdateIF ruif;
	
	ShowConfirmDialogTask(ResourceUpdateHandler owner, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener onOkClick, ResourceUpdateIF ruif) {
		
		this.owner = owner;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.listener = onOkClick;
		this.ruif = ruif;
	}
	
	@Override
	public final void run() {

		// Posted by handleUpdateStep through runOnUiThread, because the alert is built and shown
		// here.
		owner.showAlertDialog(title, message, positiveText, negativeText, listener, ruif);
	}
}
