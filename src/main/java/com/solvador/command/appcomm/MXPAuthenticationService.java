package com.solvador.command.appcomm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 계정 관리 authenticator 를 바인딩해 주는 서비스 <br />
 */
public class MXPAuthenticationService extends Service {

	/**
	 * 바인딩 시 제공하는 authenticator
	 */
	private MXPCustomAuthenticator authenticator;

	public MXPAuthenticationService() {

	}

	@Override
	public IBinder onBind(Intent intent) {

		// onCreate runs before onBind, so authenticator is set by now. MAppComm needs this service
		// enabled to find its accountType.
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		authenticator = new MXPCustomAuthenticator(this);
	}

	@Override
	public void onDestroy() {
		
	}
}
