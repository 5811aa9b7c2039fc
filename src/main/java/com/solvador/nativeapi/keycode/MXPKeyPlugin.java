/*
 * Returns true for every key-down event without acting on the key or the event.
 */
package com.solvador.nativeapi.keycode;

import android.view.KeyEvent;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePlugin;

public class MXPKeyPlugin extends MXPNativePlugin implements MXPKeyPluginIF {

	public boolean onKeyDown(MXPBaseActivity mxpApp, int keyCode, KeyEvent event) {
		return true;
	}
}
