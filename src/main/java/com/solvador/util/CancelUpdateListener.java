/*
 * Negative button on each alert that showAlertDialog builds: it closes the alert, clears
 * updateStopped and restarts the client. Before the restart, it either goes back to the start page
 * or reports failure to the caller.
 */
package com.solvador.util;

import android.content.DialogInterface;

import com.solvador.command.resourceUpdate.ResourceUpdateIF;

final class CancelUpdateListener implements DialogInterface.OnClickListener {

	private ResourceUpdateHandler owner;
	private ResourceUpdateIF ruif;
	
	CancelUpdateListener(ResourceUpdateHandler owner, ResourceUpdateIF ruif) {
		
		this.owner = owner;
		this.ruif = ruif;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) { // 취소
		
		dialog.cancel();
		ResourcePatchManager.updateStopped = false;
		
		String url = this.owner.delegator2.getAppView().getUrl();
		
		// An empty page (null or about:blank) goes back to the start page. Any other loaded page
		// gets failure code 202 through the callback, if one was given.
		if (url == null || "about:blank".equals(url)) {
			owner.returnToStartPage();
		} else {
			if (ruif != null) {			
				ruif.sendFailCallback(202);
			}
		}
		
		// 클라이언트 재실행
		owner.restartR2Client();
	}
}
