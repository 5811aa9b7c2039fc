/*
 * Shows the no-space alert on the UI thread. It takes the OK label, and that button restarts the
 * client through the given listener.
 */
package com.solvador.util;

import android.content.DialogInterface;

import com.solvador.command.resourceUpdate.ResourceUpdateIF;

final class ShowAlertNoPositiveTask implements Runnable {

	private ResourceUpdateHandler owner;
	private String title;
	private String message;
	private String negativeText;
	private DialogInterface.OnClickListener listener;
	private ResourceUpdateIF ruif;
	
	ShowAlertNoPositiveTask(ResourceUpdateHandler owner, String title, String message, String negativeText, DialogInterface.OnClickListener listener, ResourceUpdateIF ruif) {

		this.owner = owner;
		this.title = title;
		this.message = message;
		this.negativeText = negativeText;
		this.listener = listener;
		this.ruif = ruif;
	}
	
	@Override
	public final void run() {

		// The given text labels the positive button, which runs the listener. The empty string is
		// the negative label, which showAlertDialog still pairs with CancelUpdateListener.
		owner.showAlertDialog(title, message, negativeText, "", listener, ruif);
	}
}
