/*
 * Receives forwarded push message extras and hands each non-null start intent to a new
 * C2dmReceiverServiceForMXP bound to this service.
 */
package com.solvador.c2dm.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class C2dmReceiverService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if(intent == null) return ;
		
		new C2dmReceiverServiceForMXP(this).onStart(intent, startId);
	}
}
