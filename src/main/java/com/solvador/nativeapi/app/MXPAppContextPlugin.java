/*
 * Subclasses override only the hooks they need. LockPlugin overrides the foreground and background
 * hooks, and MXPLocalNotificationPlugin builds on this class. Every hook a subclass leaves alone
 * keeps returning true, so the chain goes on past it.
 */
package com.solvador.nativeapi.app;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePlugin;

/**
 * Default life-cycle plugin: every hook does nothing and returns true.
 */
public class MXPAppContextPlugin extends MXPNativePlugin implements MXPAppContextPluginIF {
	/**
	 * The first three hooks receive the Application. The rest receive the MXPBaseActivity
	 * involved.
	 */
	public boolean onApplicationCreate(Application application) { return true; }
	public boolean onConfigurationChange(Application application, Configuration newConfig) { return true; }
	public boolean onMemoryLow(Application application) { return true; }
	public boolean onAppCreate(MXPBaseActivity activity, Bundle savedInstanceState) { return true; }
	public boolean onAppDestroy(MXPBaseActivity activity) { return true; }
	/**
	 * LockPlugin overrides this hook to restart the lock timer.
	 */
	public boolean onAppForeground(MXPBaseActivity activity) { return true; }
	/**
	 * LockPlugin overrides this hook to stop the lock timer.
	 */
	public boolean onAppBackground(MXPBaseActivity activity) { return true; }
	public boolean onAppOrientationChange(MXPBaseActivity activity, Configuration newConfig) { return true; }
	public boolean onActivityResult(MXPBaseActivity activity, int requestCode, int resultCode, Intent intent) { return true; }
	public boolean onAppIntent(MXPBaseActivity activity, Intent intent) { return true; }
}
