package com.solvador.mam;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solvador.mam.event.MAMCallbackManager;

import java.util.HashMap;

/**
 * Stand-in for the MAM SDK's manager (com.solvador.mam, the sign-in/app-management service; not
 * on any registry, not rebuilt). A plain stand-in that lets the app's code run: it plays a
 * reachable MAM server in the process. init signs the app in (the server knows the device) and
 * reports the login to the callback manager; the page's account requests (MAMAppControl) work on
 * the accounts it keeps in memory. Answers come on the main thread, after the call, as a
 * server's reply does.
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
	 * Keeps the app's MAM settings (appId, senderId, loginPage, serverUrl) and where results go,
	 * then signs the app in.
	 */
	public void init(HashMap<String, String> config, final MAMCallbackManager callbackManager) {
		this.config = config;
		this.callbackManager = callbackManager;
		post(new Runnable() {
			public void run() {
				callbackManager.onMAMLoginSuccess();
			}
		});
	}

	MAMCallbackManager getCallbackManager() {
		return callbackManager;
	}

	void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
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
	 * Registration with the MAM push service: accepted.
	 */
	public boolean onPushServerRegist(Context context) {
		return true;
	}
}
