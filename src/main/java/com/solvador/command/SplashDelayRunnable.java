package com.solvador.command;

import android.view.View;

/**
 * Runnable that shows the root view after a short delay.
 */
final class SplashDelayRunnable implements Runnable {
	private MxpBaseDelegator delegator = null;

	SplashDelayRunnable(MxpBaseDelegator deleProxy) {
		this.delegator = deleProxy;
	}

	/**
	 * The run method of the class to execute the runnable when it's dispatched.
	 */
	@Override
	public final void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

		delegator.mxp.getWindow().setBackgroundDrawableResource(
				android.R.color.background_dark);
		delegator.root.setVisibility(View.VISIBLE);
	}
}
