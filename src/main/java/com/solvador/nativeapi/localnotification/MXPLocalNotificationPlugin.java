package com.solvador.nativeapi.localnotification;

import android.content.Context;
import android.content.Intent;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.app.MXPAppContextPlugin;

/**
 * Default local notification plugin: every hook does nothing and returns true.
 */
public class MXPLocalNotificationPlugin extends MXPAppContextPlugin implements MXPLocalNotificationPluginIF {
	public boolean onLocalNotificationNotify(MXPBaseActivity activity, Intent intent) { return true; }
	public boolean onLocalNotificationReceive(Context context, Intent intent) { return true; }
}
