/*
 * Replaces the text of the engine's loading text view. Because it changes a view, it must run on
 * the UI thread.
 */
package com.solvador.r2client.engine;

final class SetLoadingTextRunnable implements Runnable {
	private R2DeviceEngine engine;
	private String text;
	
	SetLoadingTextRunnable(R2DeviceEngine engine, String text) {
		this.engine = engine;
		this.text = text;
	}
	
	@Override
	public final void run() {
		engine.loadingTextView.setText(text);
	}
}
