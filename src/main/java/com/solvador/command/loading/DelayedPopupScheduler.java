/*
 * Runnable that posts a DelayedPopupTask to the owner's web view, so the popup is shown later from
 * that view's UI queue.
 */
package com.solvador.command.loading;

final class DelayedPopupScheduler implements Runnable{

	/**
	 * The posted task reaches the plugin's popup and web view through this field.
	 */
	final LoadingPlugin owner;

	DelayedPopupScheduler(LoadingPlugin owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.webView.post(new DelayedPopupTask(this));
	}
}
