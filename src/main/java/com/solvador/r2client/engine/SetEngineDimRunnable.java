/*
 * Sets the engine activity's window alpha to 0.5 when dimmed and 1.0 otherwise. It writes the
 * attributes back, since editing the copy alone changes nothing on screen. It touches the window,
 * so it must run on the UI thread.
 */
package com.solvador.r2client.engine;

import android.view.WindowManager;

final class SetEngineDimRunnable implements Runnable {
	private R2DeviceEngine engine;
	private boolean dimmed;
	
	SetEngineDimRunnable(R2DeviceEngine engine, boolean dimmed) {
		this.engine = engine;
		this.dimmed = dimmed;
	}
	
	public final void run() {
		WindowManager.LayoutParams lp = engine.mxp.getWindow().getAttributes();
		
		if(dimmed) { // dimming
			lp.alpha = 0.5F;
		} else { // back to normal
			lp.alpha = 1.0F;
		}
			
		engine.mxp.getWindow().setAttributes(lp);
	}
}
