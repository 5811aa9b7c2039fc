/*
 * Shows the patch prompt alert on the UI thread with an OK and a cancel label. OK runs the given
 * listener to start downloading, and cancel goes to CancelUpdateListener.
 */
package com.solvador.util;

import android.content.DialogInterface;

import com.solvador.command.resourceUpdate.ResourceUpdateIF;

final class ShowUpdateDialogTask implements Runnable {

	private ResourceUpdateHandler owner;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private DialogInterface.OnClickListener listener;
	private ResourceUpdateIF ruif;
	
	ShowUpdateDialogTask(ResourceUpdateHandler owner, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener listener, ResourceUpdateIF ruif) {
		
		this.owner = owner;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.listener = listener;
		this.ruif = ruif;
	}
	
	@Override
	public final void run() {

		// Both labels are non-empty here, so both buttons appear, and the callback reaches the
		// cancel path.
		owner.showAlertDialog(title, message, positiveText, negativeText, listener, ruif);
	}
}
