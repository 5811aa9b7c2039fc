/*
 * OK button on the patch prompt alert. It starts the download chain at the first patch entry with
 * the list and count from that prompt.
 */
package com.solvador.util;

import android.content.DialogInterface;

import com.solvador.command.resourceUpdate.ResourceUpdateIF;

import org.json.JSONArray;

final class RestartPatchListener implements DialogInterface.OnClickListener {

	private ResourceUpdateHandler owner;
	private JSONArray patchList;
	private int total;
	private ResourceUpdateIF ruif;
	
	RestartPatchListener(ResourceUpdateHandler owner, JSONArray patchList, int total, ResourceUpdateIF ruif) {
		
		this.owner = owner;
		this.patchList = patchList;
		this.total = total;
		this.ruif = ruif;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// The prompt branch of handleUpdateStep has already cleared updateStopped, so this first
		// download is not skipped.
		owner.downloadPatch(patchList, 0, total, ruif);
	}
}
