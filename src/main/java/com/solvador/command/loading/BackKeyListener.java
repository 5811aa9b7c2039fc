/*
 * Key listener for the loading view that consumes the back key while
 * MxpBaseProperties.loadingEnableKeyHandler is false.
 */
package com.solvador.command.loading;

import android.view.KeyEvent;
import android.view.View;

import com.solvador.command.MxpBaseProperties;

final class BackKeyListener implements View.OnKeyListener {

	private MXPLoadingViewController controller;

	BackKeyListener(MXPLoadingViewController controller) {
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true consumes both the down and up events of back; any other key, or back with
		// the flag set, returns false and passes on.
		if (keyCode == KeyEvent.KEYCODE_BACK && !MxpBaseProperties.loadingEnableKeyHandler) {
			return true;
		} else {
			return false;
		}
	}
}
