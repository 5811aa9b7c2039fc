/*
 * Cancel button on the progress dialog that downloadPatch creates when none exists. It raises both
 * the HTTP cancel flag and updateStopped, and only leaves an empty page for the start page.
 */
package com.solvador.util;

import android.content.DialogInterface;

final class DeferUpdateListener implements DialogInterface.OnClickListener {
	private ResourceUpdateHandler owner;

	DeferUpdateListener(ResourceUpdateHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.httpManager.cancelled = true;
		ResourcePatchManager.updateStopped = true;
		
        String url = owner.delegator2.getAppView().getUrl();
        
        if (url == null || "about:blank".equals(url)) {
        	owner.returnToStartPage();
        }
	}
}
