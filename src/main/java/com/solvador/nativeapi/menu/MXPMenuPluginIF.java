/*
 * Options menu hooks: each receives the activity along with the menu or the chosen item, and
 * returns a boolean.
 */
package com.solvador.nativeapi.menu;

import android.view.Menu;
import android.view.MenuItem;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePluginIF;

/**
 * Options menu hooks.
 */
public interface MXPMenuPluginIF extends MXPNativePluginIF {
	public boolean onMenuCreate(MXPBaseActivity activity, Menu menu);
	public boolean onMenuPrepare(MXPBaseActivity activity, Menu menu);
	/**
	 * Receives the item the user picked.
	 */
	public boolean onMenuSelect(MXPBaseActivity activity, MenuItem item);
}
