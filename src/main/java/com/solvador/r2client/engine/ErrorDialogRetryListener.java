/*
 * Button of the retry error dialog: performs the same reset as a plain close. It cancels the
 * dialog, undims, nulls the client info, zeroes the sequence counters and clears the busy flag. It
 * then also calls adjustDimmingOnly(false) and starts the client again through runR2Client on the
 * activity.
 */
package com.solvador.r2client.engine;

import android.content.DialogInterface;

final class ErrorDialogRetryListener implements DialogInterface.OnClickListener {
	private ErrorDialogWithRetryRunnable dialogRunnable;
	
	ErrorDialogRetryListener(ErrorDialogWithRetryRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		
		dialog.cancel();
		dialogRunnable.engine.adjustDimming(false);
		dialogRunnable.engine.clientInfo = null;
		dialogRunnable.engine.txReqFileSeqChecker = 0;
		dialogRunnable.engine.totalSeq = 0;
		dialogRunnable.engine.currentSeq = 0;
		R2DeviceEngineStatus.isBusy = false;
		dialogRunnable.engine.adjustDimmingOnly(false);
		dialogRunnable.engine.mxp.runR2Client();
	}
}
