/*
 * Registers a received device token by passing it to the plugin handler. The push server URL, a
 * device id and the app id go along with it. The handler's boolean answer becomes OK or
 * SERVICE_NOT_AVAILABLE. The unique id is generated on first use and cached in DeviceUtil for
 * later calls.
 */
package com.solvador.c2dm.engine;

import android.content.Context;
import android.content.Intent;

import com.solvador.MXPApplication;
import com.solvador.c2dm.commons.C2DMConstants;
import com.solvador.c2dm.core.DeviceRegisterIF;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.device.DeviceUtil;
import com.solvador.log.MxpLogger;

public class DeviceRegister implements DeviceRegisterIF {
	
	public enum MON_PushServiceType {
		Unknown, APNS, C2DM, MPNS
	}
	
	public enum MON_PushApplicationType {
		Unknown, All, Email, Calendar, Contact, Task
	}
		
	@Override
	public C2DMConstants.C2dmResult register(Context context, String deviceToken) {
		MxpBaseProperties.deviceToken = deviceToken;
		
		MxpLogger.system("c2dm device register()= ");
		
		Intent notifyPhoneIntent = new Intent(MxpBaseProperties.c2dm_registration_action);
		
		if (DeviceUtil.uniqueId == null || DeviceUtil.uniqueId.length() == 0) {
			DeviceUtil.uniqueId = DeviceUtil.generateUniqueId(context);
		}
		
		boolean bAgent;
		String token = deviceToken;
		
		String mon = MxpBaseProperties.pushServerURL;
		String uniqueId = DeviceUtil.uniqueId;
		// Strips colons and dashes, so "aa:bb-cc" becomes "aabbcc". A null id is passed on
		// unchanged.
		uniqueId = (uniqueId == null) ? uniqueId : uniqueId.replaceAll(":", "").replaceAll("-", "");
		
		bAgent = MXPApplication.getPluginHandler(context).onDeviceTokenReceive(mon, token, uniqueId, MxpBaseProperties.appId);
		
		// This broadcast carries no extras and is sent whether or not the handler succeeded.
		context.sendBroadcast(notifyPhoneIntent);
		return (bAgent) ? C2DMConstants.C2dmResult.OK : C2DMConstants.C2dmResult.SERVICE_NOT_AVAILABLE;
	}
}
