/*
 * Runnable that posts a PopupShowTask to the owner's web view, so the popup is shown from that
 * view's UI queue.
 */
package com.solvador.command.loading;

final class PopupShowScheduler implements Runnable{

	/**
	 * The posted task reads the plugin's popup and web view through this field.
	 */
	final LoadingPlugin owner;

	PopupShowScheduler(LoadingPlugin owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.webView.post(new PopupShowTask(this));

	}
}
