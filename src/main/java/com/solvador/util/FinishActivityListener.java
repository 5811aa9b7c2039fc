package com.solvador.util;

import android.content.DialogInterface;

/**
 * OK on the stopped alert. It clears the updateStopped flag, closes any progress dialog and finishes
 * the activity.
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {

	private ResourceUpdateHandler owner;
	
	FinishActivityListener(ResourceUpdateHandler owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		ResourcePatchManager.updateStopped = false;
		if(owner.progressDialog != null)
		{
		owner.progressDialog.dismiss();
		owner.progressDialog = null;
		}
		
		// 클라이언트 종료
		owner.activity.finish();
	}
}
