/*
 * Delivers an incoming push message to the plugin handler. It passes along the launch activity
 * class of the app and the configured push icon file name. When both push flags are off, the
 * message is dropped. A new instance is created for each message by the wrapping service.
 */
package com.solvador.c2dm.engine;

import android.app.Service;
import android.content.Intent;

import com.solvador.MXPApplication;
import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;

public class C2dmReceiverServiceForMXP {
	
	Service service = null;
	
	public C2dmReceiverServiceForMXP(Service service) {
		this.service = service;
	}
	
	public void onStart(Intent intent, int startId) {
		if(intent == null) return ;
		
		MxpLogger.system("c2dm receiver service onStart()");
		
		if (!MxpBaseProperties.pushUse && !MxpBaseProperties.mamPushUse){
			return ;
		}		
		
		Class activity = null;
		Intent baseLaunchIntent = service.getPackageManager().getLaunchIntentForPackage(service.getApplicationContext().getPackageName());
		
        try {
        	// If the class cannot be loaded, activity stays null and is passed on as null.
        	activity = Class.forName(baseLaunchIntent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		MXPApplication.getPluginHandler(service.getApplicationContext()).onPushMessageReceive(intent, activity, MxpBaseProperties.pushIconFileName);		
	}
}
