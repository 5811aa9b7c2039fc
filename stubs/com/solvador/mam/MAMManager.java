package com.solvador.mam;

import android.content.Context;
import android.content.Intent;

import com.solvador.mam.event.MAMCallbackManager;

import java.util.HashMap;

/**
 * Stand-in for the MAM SDK's manager (com.solvador.mam, the sign-in/app-management service; not
 * on any registry, not rebuilt). A plain stand-in that lets the app's code run: there is no MAM
 * server, so no account request succeeds and the app is never authorized by it.
 */
public class MAMManager {

	private static MAMManager instance = null;

	private HashMap<String, String> config = new HashMap<String, String>();
	private MAMCallbackManager callbackManager = null;
	private MAMAppControl appControl = new MAMAppControl(this);
	private String deviceToken = null;

	public static synchronized MAMManager getInstance(Context context) {
		if (instance == null) {
			instance = new MAMManager();
		}
		return instance;
	}

	/**
	 * Keeps the app's MAM settings (appId, senderId, loginPage, serverUrl) and where results go.
	 */
	public void init(HashMap<String, String> config, MAMCallbackManager callbackManager) {
		this.config = config;
		this.callbackManager = callbackManager;
	}

	MAMCallbackManager getCallbackManager() {
		return callbackManager;
	}

	public MAMAppControl getMAMAppControl() {
		return appControl;
	}

	public void onPause() {
	}

	public void applyAppControl() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void didRegisterForRemoteNotificationsWithDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void didReceiveRemoteNotification(Intent intent) {
	}

	/**
	 * Registration with the MAM push server: there is none, so false.
	 */
	public boolean onPushServerRegist(Context context) {
		return false;
	}
}
