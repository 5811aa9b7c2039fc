package com.solvador.nativeapi.localnotification;

import android.content.Context;
import android.content.Intent;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePluginIF;

/**
 * Local notification hooks: shown to the activity, or received by the app.
 */
public interface MXPLocalNotificationPluginIF extends MXPNativePluginIF {
	public boolean onLocalNotificationNotify(MXPBaseActivity activity, Intent intent);
	public boolean onLocalNotificationReceive(Context context, Intent intent);
}
