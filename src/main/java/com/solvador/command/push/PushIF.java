/*
 * Declares the native push hooks: device token receipt, push server registration, incoming message
 * handling and notification display, each reporting success as a boolean.
 */
package com.solvador.command.push;

import android.content.Intent;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePluginIF;

import java.util.HashMap;

public interface PushIF extends MXPNativePluginIF {
	
	boolean onDeviceTokenReceive(String pushServerURL, String deviceToken,
			String deviceId, String appId);

	boolean onPushServerRegist(HashMap registrstionInfo);

	boolean onPushMessageReceive(Intent pushIntent, Class classObj, String jsonData);

	boolean onPushMessageNotify(MXPBaseActivity activity, Intent pushIntent);

}
