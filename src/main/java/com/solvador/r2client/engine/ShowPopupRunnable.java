/*
 * Runs on the UI thread and queues ShowPopupAtLocation through the app view.
 */
package com.solvador.r2client.engine;

final class ShowPopupRunnable implements Runnable {
	@Override
	public final void run() {
		PopupHelper.activity.getAppView().post(new ShowPopupAtLocation(this));
	}
}
