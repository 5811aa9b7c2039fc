/*
 * Push plugin whose four callbacks ignore their arguments and return true, so a subclass can
 * override just the ones it handles.
 */
package com.solvador.nativeapi.push;

import android.content.Intent;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePlugin;

import java.util.HashMap;

public class MXPPushPlugin extends MXPNativePlugin implements MXPPushPluginIF {

	public boolean onDeviceTokenReceive(String appId, String deviceToken, String pushType, String userId) { return true; }
	public boolean onPushMessageReceive(Intent intent, Class clsActivity, String notification) { return true; }
	public boolean onPushMessageNotify(MXPBaseActivity mxp, Intent intent) { return true; }
	public boolean onPushServerRegist(HashMap hm) { return true; }
}
