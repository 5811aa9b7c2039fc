/*
 * Shows the owning plugin's popup centred over its web view, reaching the plugin through the
 * scheduler's owner field.
 */
package com.solvador.command.loading;

import android.view.Gravity;
import android.widget.PopupWindow;

final class DelayedPopupTask implements Runnable{

	private DelayedPopupScheduler owner;

	DelayedPopupTask(DelayedPopupScheduler owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		PopupWindow popupWindow = this.owner.owner.popupWindow;
		if (popupWindow != null) {
			try {
				// Nothing is shown while the web view is off screen, and any exception from
				// showAtLocation is swallowed, so the popup simply stays hidden.
				if (this.owner.owner.webView.isShown()) {
					popupWindow.showAtLocation(this.owner.owner.webView, Gravity.CENTER, 0, 0);
				}
			} catch (Exception exception) { }
		}
	}
}
