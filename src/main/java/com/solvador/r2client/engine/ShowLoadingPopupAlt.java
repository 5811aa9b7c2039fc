/*
 * Shows the engine's loading popup centered over the shared target view. If DimmingUpdateRunnable
 * dropped the popup between posting and running, it builds the popup again first.
 */
package com.solvador.r2client.engine;

import android.view.Gravity;

final class ShowLoadingPopupAlt implements Runnable {
	private DimmingUpdateRunnable owner;
	
	ShowLoadingPopupAlt(DimmingUpdateRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if(owner.engine.pwLoading == null) {
			owner.engine.initiallizeLoadingPopupWindow();
		}
		owner.engine.pwLoading.showAtLocation(R2DeviceEngineStatus.targetView, Gravity.CENTER, 0, 0);
	}
}
