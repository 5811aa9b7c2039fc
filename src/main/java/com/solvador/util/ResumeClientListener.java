package com.solvador.util;

import android.content.DialogInterface;

/**
 * OK on the no-space alert. It clears the updateStopped flag, closes progress and restarts the client.
 */
final class ResumeClientListener implements DialogInterface.OnClickListener {

	private ResourceUpdateHandler owner;
	
	ResumeClientListener(ResourceUpdateHandler owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) { // 확인
			
		ResourcePatchManager.updateStopped = false;
		
			if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
			}
			
			// 클라이언트 재실행
			owner.restartR2Client();
	}
}
