/*
 * Cancel button on the progress dialog from the activity constructor. It only raises the cancel
 * flags, so the next chain step stops, and it does not change the page.
 */
package com.solvador.util;

import android.content.DialogInterface;

final class SkipUpdateListener implements DialogInterface.OnClickListener {
	private ResourceUpdateHandler owner;

	SkipUpdateListener(ResourceUpdateHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.httpManager.cancelled = true;
        ResourcePatchManager.updateStopped = true;
	}
}
