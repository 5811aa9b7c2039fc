package com.solvador.util;

import android.content.DialogInterface;

import com.solvador.command.resourceUpdate.ResourceUpdateIF;

final class ShowAlertNoNegativeTask implements Runnable {

	private ResourceUpdateHandler owner;
	private String title;
	private String message;
	private String positiveText;
	private DialogInterface.OnClickListener listener;
	private ResourceUpdateIF ruif;
	
	ShowAlertNoNegativeTask(ResourceUpdateHandler owner, String title, String message, String positiveText, DialogInterface.OnClickListener listener, ResourceUpdateIF ruif) {

		this.owner = owner;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.listener = listener;
		this.ruif = ruif;
	}
	
	@Override
	public final void run() {

		// An empty okStr drops the positive button. The given text labels the negative button,
		// which runs CancelUpdateListener.
		owner.showAlertDialog(title, message, "", positiveText, listener, ruif);
	}
}
