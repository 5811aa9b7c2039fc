package com.solvador.nativeapi.keycode;

import android.view.KeyEvent;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePluginIF;

/**
 * Hook for the Android onKeyDown callback. MXPKeyPlugin returns true for every key.
 */
public interface MXPKeyPluginIF extends MXPNativePluginIF {
	/**
	 * Android OS의 onKeyDown callback listener
	 * @param mxpApp
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(MXPBaseActivity mxpApp, int keyCode, KeyEvent event);
}
