/*
 * Cancel button on the progress dialog built by the delegator constructor. It cancels the HTTP
 * request and raises updateStopped. When the delegator's view shows no page (null or about:blank),
 * it also goes back to the start page.
 */
package com.solvador.util;

import android.content.DialogInterface;

import com.solvador.command.MxpBaseDelegator;

final class ProceedClickListener implements DialogInterface.OnClickListener {

	private ResourceUpdateHandler owner;
	private MxpBaseDelegator delegator;
	
	ProceedClickListener(ResourceUpdateHandler owner, MxpBaseDelegator delegator) {
		
		this.owner = owner;
		this.delegator = delegator;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Unlike the other cancel buttons, this one calls cancel() on the HTTP manager rather than
		// setting its cancelled field.
		this.owner.httpManager.cancel();
		ResourcePatchManager.updateStopped = true;
		
        String url = this.delegator.getAppView().getUrl();
        
        if (url == null || "about:blank".equals(url)) {
        	owner.returnToStartPage();
        }
	}
}
