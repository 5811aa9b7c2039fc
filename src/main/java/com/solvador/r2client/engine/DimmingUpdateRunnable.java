/*
 * Applies the shared flag R2DeviceEngineStatus.dimmingOn to the activity window and the engine's
 * loading popup. When the flag is on, it ensures the loading popup exists, posts its display onto
 * the target view and makes the window untouchable. When the flag is off, it drops the loading
 * popup, restores touch and closes the side popup. Window alpha changes only when the side popup
 * is not showing.
 */
package com.solvador.r2client.engine;

import android.view.WindowManager;

final class DimmingUpdateRunnable implements Runnable {
	final R2DeviceEngine engine;

	DimmingUpdateRunnable(R2DeviceEngine engine) {
		this.engine = engine;
	}
	
	public final void run() {
		final android.view.WindowManager.LayoutParams activityLayout = engine.mxp.getWindow().getAttributes();
		
		// Built here so the isShowing check below never reads a null popup.
		if(PopupHelper.getPopup() == null) {
			PopupHelper.createPopup(engine.mxp);
		}
		
		if(PopupHelper.getPopup().isShowing()) {
			if(R2DeviceEngineStatus.dimmingOn) {
				if(engine.pwLoading == null) {
					engine.initiallizeLoadingPopupWindow();
				}
				
				if (!engine.pwLoading.isShowing()) {
					// Posted through the target view so showAtLocation runs on that view's UI
					// thread queue rather than inline.
					R2DeviceEngineStatus.targetView.post(new ShowLoadingPopup(this));
				}
				
				engine.mxp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			} else {
				if(engine.pwLoading != null) {
					engine.pwLoading.dismiss();
					// Nulling the reference makes the next dimming pass build a fresh loading
					// popup through initiallizeLoadingPopupWindow.
					engine.pwLoading = null;
				}
				
				engine.mxp.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				if(PopupHelper.getPopup() != null && PopupHelper.getPopup().isShowing()) {
					PopupHelper.dismissPopup();
					engine.adjustDimmingOnly(false);
				}
			}
			
		} else {
			if(R2DeviceEngineStatus.dimmingOn) {
				// Dimming
				if(engine.pwLoading == null) {
					engine.initiallizeLoadingPopupWindow();
				}
				// Alpha 0.5 draws the window at half opacity while dimmed; 1.0 below restores it.
				activityLayout.alpha = 0.5F;
				
				if (!engine.pwLoading.isShowing()) {
					R2DeviceEngineStatus.targetView.post(new ShowLoadingPopupAlt(this));
				}	
				
				engine.mxp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			} else { 
				// back to normal
				activityLayout.alpha = 1.0F;
				
				if(engine.pwLoading != null) {
					engine.pwLoading.dismiss();
					engine.pwLoading = null;
				}
				
				engine.mxp.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				if(PopupHelper.getPopup() != null && PopupHelper.getPopup().isShowing()) {
					PopupHelper.dismissPopup();
					engine.adjustDimmingOnly(false);
				}
			}
			
			// The edited attributes only take effect when written back, and this call is reached
			// only when the side popup is hidden.
			engine.mxp.getWindow().setAttributes(activityLayout);
		}
	}
}
