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

		// The given text labels the positive button, which runs the listener. The negative button
		// gets an empty label, which leaves it out.
		owner.showAlertDialog(title, message, positiveText, "", listener, ruif);
	}
}
