/*
 * Cancel button of the initialize dialog: closes the dialog and the side popup. It then queues a
 * runnable that restores full opacity to the activity window held by PopupHelper.
 */
package com.solvador.r2client.engine;

import android.content.DialogInterface;

final class InitCancelListener implements DialogInterface.OnClickListener {
	private InitDialogRunnable dialogRunnable;
	
	InitCancelListener(InitDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		PopupHelper.dismissPopup();
		PopupHelper.setDimmed(false);
	}
}
