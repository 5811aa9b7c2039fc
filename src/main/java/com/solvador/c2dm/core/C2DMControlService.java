/*
 * A service that acts on the action of the intent it is started with. A register action asks the
 * plugin handler to register with the push server, passing the configured project number as
 * SENDER_ID. An unregister action starts the C2DM unregister service. If the handler reports
 * failure, a PHONE_REGISTRATION_ERROR broadcast is sent on the configured registration action,
 * unless that action is empty.
 */
package com.solvador.c2dm.core;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvador.MXPApplication;
import com.solvador.c2dm.commons.C2DMConstants;
import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;

import java.util.HashMap;

public class C2DMControlService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Every branch below reads the action, so a null intent is only logged.
		if (intent == null) {
			MxpLogger.system("C2DM Control Service intent is null");
			return ;
		}
		
		MxpLogger.system("mxp Start C2DM Control Service. " + intent.getAction());
		
		// Starts true so that only a failed register call sends the error broadcast; unregister
		// and unknown actions never do.
		boolean bAgent = true;
		if (intent.getAction().equals("com.solvador.c2dm.engine.REGISTER")) {
			HashMap<String, String> params = new HashMap<String, String>();
            params.put("SENDER_ID", MxpBaseProperties.gcmProjectNumber);
			bAgent = MXPApplication.getPluginHandler(getApplicationContext()).onPushServerRegist(params);
		} else if (intent.getAction().equals("com.solvador.c2dm.engine.UNREGISTER")) {
			Intent localIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
	        // The PendingIntent in the "app" extra identifies this package to the unregister
	        // service.
	        localIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
	        startService(localIntent);
		}
		
		if (!bAgent) {
			Intent notifyPhoneIntent = new Intent(MxpBaseProperties.c2dm_registration_action);
			notifyPhoneIntent.putExtra("error", C2DMConstants.C2dmResult.PHONE_REGISTRATION_ERROR.toString());
			
			if (!"".equals(MxpBaseProperties.c2dm_registration_action)) {
				sendBroadcast(notifyPhoneIntent);
			}
		}		
	}
}
