/*
 * UI-thread runnable that shows a blocking alert saying the hybrid layout file can't be applied
 * without rebuilding the application.
 */
package com.solvador.command;

import android.app.AlertDialog;

/**
 * Hybrid layout error runnable
 */
final class HybridLayoutErrorRunnable implements Runnable {
	private MxpBaseDelegator delegator;

	HybridLayoutErrorRunnable(MxpBaseDelegator delegator) {
		this.delegator = delegator;
	}

	@Override
	public final void run() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				delegator.mxp);
		// Not cancelable, so Back can't close it; only the Close button, which cancels the dialog,
		// does.
		alertbox.setTitle("R2 Error")
				.setMessage(
						"This application contains hybridlayout.xml, but can't be applied. To apply hybridlayout, you should rebuild this application.")
				.setCancelable(false)
				.setNegativeButton("Close",
						new CancelClickListener(this));
		alertbox.create().show();
	}
}
