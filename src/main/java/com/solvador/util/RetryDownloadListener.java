/*
 * OK button on the download-failed alert. It requests the patch info again from the configured
 * patch server, so the update starts over rather than resuming at the failed entry.
 */
package com.solvador.util;

import android.content.DialogInterface;

import com.solvador.command.MxpBaseProperties;
import com.solvador.command.resourceUpdate.ResourceUpdateIF;

import org.json.JSONException;

final class RetryDownloadListener implements DialogInterface.OnClickListener {

	private ResourceUpdateHandler owner;
	private ResourceUpdateIF ruif;
	
	RetryDownloadListener(ResourceUpdateHandler owner, ResourceUpdateIF ruif) {
		
		this.owner = owner;
		this.ruif = ruif;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	
		try {
			owner.requestPatchInfo(MxpBaseProperties.patchServerUrl, ruif);
		} catch (JSONException e) {
			// A JSON error here is only printed and no alert follows.
			e.printStackTrace();
		}
	}
}
