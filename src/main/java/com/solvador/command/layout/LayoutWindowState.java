/*
 * Holds the full-screen and status-bar choices in static fields shared by every instance, and
 * applies them to this instance's activity by posting a WindowFlagsUpdater to its UI thread.
 */
package com.solvador.command.layout;

import android.app.Activity;

public final class LayoutWindowState {

	static boolean fullScreen = false;
	static boolean statusBarHidden = false;
	Activity activity = null;

	public LayoutWindowState(Activity ctx) {
		activity = ctx;
	}

	public static void setFullScreen(boolean enable) {
		fullScreen = enable;
	}

	public static void setStatusBarHidden(boolean hide) {
		statusBarHidden = hide;
	}

	public final void updateWindowFlags() {

		if (activity != null) {
			activity.runOnUiThread(new WindowFlagsUpdater(this));
		}

	}

}
