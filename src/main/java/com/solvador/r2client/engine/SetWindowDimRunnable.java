/*
 * Sets the alpha of the window of the activity PopupHelper holds: 0.5 when dimmed, 1.0 otherwise,
 * applied by writing the attributes back. PopupHelper.setDimmed queues it on the UI thread.
 */
package com.solvador.r2client.engine;

import android.view.WindowManager;

final class SetWindowDimRunnable implements Runnable {
	private boolean dimmed;
	
	SetWindowDimRunnable(boolean dimmed) {
		this.dimmed = dimmed;
	}
	
	public final void run() {
		WindowManager.LayoutParams lp = PopupHelper.activity.getWindow().getAttributes();
		
		if(dimmed) { // dimming
			lp.alpha = 0.5F;
		} else { // back to normal
			lp.alpha = 1.0F;
		}
			
		PopupHelper.activity.getWindow().setAttributes(lp);
	}
}
