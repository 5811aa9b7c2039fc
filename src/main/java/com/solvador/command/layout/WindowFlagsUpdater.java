/*
 * Runnable that turns the shared full-screen and status-bar choices into window flags on the
 * owner's activity. It reads the static values only when it runs, so a setter called after posting
 * but before running decides the result.
 */
package com.solvador.command.layout;

import android.view.WindowManager;

/**
 * Fullscreen 및 상태창 처리를 담당하는 Runnable Class.
 * 
 */
final class WindowFlagsUpdater implements Runnable {

	private LayoutWindowState owner;


	/**
	 * constructor
	 */
	WindowFlagsUpdater(LayoutWindowState owner_) {
		owner = owner_;
	}

	@Override
	public final void run() {

		// The status-bar choice only matters in full-screen; when full-screen is off it is
		// ignored.
		if (owner.fullScreen) { // fullscreen case

			if (owner.statusBarHidden) { // status bar hidden

				owner.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				owner.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			} else { // status bar shown

				
				owner.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				owner.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				owner.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			}
		} else { // normal case
			// FLAG_LAYOUT_IN_SCREEN, added in the status-bar-shown branch, is left set here.
			owner.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
}
