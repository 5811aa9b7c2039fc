/*
 * Receives the two C2DM broadcasts and does the work for each on a new thread. Incoming messages
 * are forwarded to C2dmReceiverService. Registration replies update the stored registration id and
 * the static device token, then report to the server side through DeviceRegister or
 * DeviceUnregister. A result broadcast is then sent on the configured registration action.
 */
package com.solvador.c2dm.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.solvador.c2dm.commons.C2DMConstants;
import com.solvador.c2dm.engine.C2dmReceiverService;
import com.solvador.c2dm.engine.DeviceRegister;
import com.solvador.c2dm.engine.DeviceUnregister;
import com.solvador.c2dm.preferences.C2DMPref;
import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;

public class C2DMReceiver extends BroadcastReceiver{
	private static String tag = "C2DMReceiver";
	
		
	@Override
	public void onReceive(Context context, Intent intent) {
		MxpLogger.system("mxp onReceive C2DM Receiver. " + intent.getAction());
		
		// Any other action is ignored. Both handlers run on their own thread so that onReceive
		// returns at once.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			new RegistrationHandlingThread(context, intent).start();
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			new ReceiveMessageThread(context, intent).start();
		}			
	}
	
	
	
	static class ReceiveMessageThread extends Thread {
		private static String tag = "ReceiveMessageThread";
		
		private Context context;
		private Intent intent;
		
		public ReceiveMessageThread(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}
		
		@Override
		public void run() {
			MxpLogger.system("MXP Engine Received C2DM Message.");
			
			// Copies all extras of the received message onto an explicit intent for the receiver
			// service.
			Intent pushService = new Intent(context, C2dmReceiverService.class);
			pushService.putExtras(intent.getExtras());
			MxpLogger.system("MobileOffice C2DM Start Service. Comonent Name : " + pushService.getComponent().getClassName());
			context.startService(pushService);			
		}
	}
	
	
	/**
	 * Checks the "error" extra first, then "unregistered", then "registration_id". If none is
	 * present, the broadcast at the end goes out with no extras.
	 */
	static class RegistrationHandlingThread extends Thread {
		private Context context;
		private Intent intent;
		
		public RegistrationHandlingThread(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run() {
			Intent pushRegisterIntent = new Intent(MxpBaseProperties.c2dm_registration_action);
			if (intent.getStringExtra("error") != null) {
				String error = intent.getStringExtra("error");
				MxpLogger.system("C2DM Registration Error, Error Code : " + error);
				
				if (MxpBaseProperties.gcmProjectNumber.equals("")) {
					MxpLogger.system("Sender Account Id is empty");
				}
				
				pushRegisterIntent.putExtra("error", error);
			} else if (intent.getStringExtra("unregistered") != null) {
				pushRegisterIntent.putExtra("unregistered", intent.getStringExtra("unregistered"));
				MxpLogger.system("is unregistered from C2DM Service.");
				
				try {				
					// The unregister result is ignored. The stored id below is cleared whether or
					// not the server call succeeded.
					new DeviceUnregister().unregister(context);					
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				C2DMPref.getInstance(context).setRegistrationId("");
				
			}
			else if (intent.getStringExtra("registration_id") != null) {		
				// The token is stored in the static properties before register runs, which also
				// sets it there.
				MxpBaseProperties.deviceToken = intent.getStringExtra("registration_id");
				MxpLogger.system(context.getApplicationInfo().packageName + " is registered to C2DM Service.");
				
				C2DMPref.getInstance(context).setRegistrationId(MxpBaseProperties.deviceToken);
				
				// Stays APPLICATION_ERROR if register throws the resource exception. In that case
				// no registration_id is added below.
				C2DMConstants.C2dmResult result = C2DMConstants.C2dmResult.APPLICATION_ERROR;
				try {
					DeviceRegisterIF registerInterface = new DeviceRegister();
					// register sends its own broadcast on the same action without extras. On this
					// path listeners therefore receive two broadcasts.
					result = registerInterface.register(context, MxpBaseProperties.deviceToken);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				
				// Listeners only see registration_id when the server-side registration returned
				// OK.
				if (result.equals(C2DMConstants.C2dmResult.OK)) {
					pushRegisterIntent.putExtra("registration_id", MxpBaseProperties.deviceToken);	
				}
			}
			context.sendBroadcast(pushRegisterIntent);
		}
		
	}
}
