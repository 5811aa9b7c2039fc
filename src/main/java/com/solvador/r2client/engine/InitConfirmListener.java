/*
 * OK button of the initialize dialog: calls R2DeviceEngineStatus.setUpdateTime with PopupHelper's
 * activity and closes the dialog. It then executes a new ResourceUpdateTask for that activity with
 * the argument 0.
 */
package com.solvador.r2client.engine;

import android.content.DialogInterface;

final class InitConfirmListener implements DialogInterface.OnClickListener {
	private InitDialogRunnable dialogRunnable;
	
	InitConfirmListener(InitDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		R2DeviceEngineStatus.setUpdateTime(PopupHelper.activity);
		dialog.cancel();
		new ResourceUpdateTask(PopupHelper.activity).execute(0);
	}
}
