package com.solvador.command;

import android.app.ProgressDialog;

import com.solvador.util.LocalizedResources;

/**
 * Shows the progress dialog in a UI thread.
 */
final class ShowProgressRunnable implements Runnable {
	private ResourceUpdateThread owner = null;

	/**
	 * Constructor
	 */
	ShowProgressRunnable(ResourceUpdateThread owner) {
		this.owner = owner;
	}

	/**
	 * The run method of the class to execute the runnable when it's dispatched.
	 */
	@Override
	public final void run() {
		owner.delegator.progress = new ProgressDialog(owner.delegator.mxp);
		owner.delegator.progress.setMessage(LocalizedResources
				.getInstance()
				.getString(
						"mxp_resourceupdate_msg_initializing"));
		owner.delegator.progress.setCancelable(false);
		owner.delegator.progress
				.setCanceledOnTouchOutside(false);
		if (MxpBaseDelegator.isDestroy) {
			return;
		} else {
			owner.delegator.progress.show();
		}
	}
}
