/*
 * Close button of the error dialog: cancels the dialog and undims through the engine. It then
 * resets the engine's transfer state (client info to null, sequence checker and both counters to
 * zero) and clears the shared busy flag.
 */
package com.solvador.r2client.engine;

import android.content.DialogInterface;

final class ErrorDialogCloseListener implements DialogInterface.OnClickListener {
	private ErrorDialogRunnable dialogRunnable;
	
	ErrorDialogCloseListener(ErrorDialogRunnable dialogRunnable) {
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
	}
}
