/*
 * Shows the side popup at the right edge of the app view with the platform's translucent
 * animation. PopupHelper.popupWindow must already have been built by createPopup.
 */
package com.solvador.r2client.engine;

import android.view.Gravity;

final class ShowPopupAtLocation implements Runnable {
	private ShowPopupRunnable showRunnable;
	
	ShowPopupAtLocation(ShowPopupRunnable showRunnable) {
		this.showRunnable = showRunnable;
	}
	
	@Override
	public final void run() {
		PopupHelper.popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		PopupHelper.popupWindow.showAtLocation(PopupHelper.activity.getAppView(), Gravity.RIGHT, 0, 0);
	}
}
