package com.solvador.mam;

import com.solvador.mam.event.MAMCallbackManager;

import java.util.HashMap;

/**
 * Stand-in for the MAM SDK's account requests (see MAMManager): without a MAM server each request
 * is reported failed to the callback manager given to MAMManager.init, if any.
 */
public class MAMAppControl {

	private MAMManager owner;

	MAMAppControl(MAMManager owner) {
		this.owner = owner;
	}

	private static HashMap<Integer, String> unavailable() {
		HashMap<Integer, String> fail = new HashMap<Integer, String>();
		fail.put(0, "MAM service not available");
		return fail;
	}

	public void login(String userId, String password, String callbackId) {
		MAMCallbackManager cb = owner.getCallbackManager();
		if (cb != null) cb.onMAMLoginFail(unavailable());
	}

	public void createAccount(String userId, String password, String name, String email, String phone,
			String title, String dept, String callbackId) {
		MAMCallbackManager cb = owner.getCallbackManager();
		if (cb != null) cb.onMAMCreateAccountFail(unavailable());
	}

	public void changePassword(String userId, String oldPassword, String newPassword, String callbackId) {
		MAMCallbackManager cb = owner.getCallbackManager();
		if (cb != null) cb.onMAMChangePasswordFail(unavailable());
	}

	public void logout(String callbackId) {
		MAMCallbackManager cb = owner.getCallbackManager();
		if (cb != null) cb.onMAMLogoutFail(unavailable());
	}

	public void checkUser(String userId, String callbackId) {
		MAMCallbackManager cb = owner.getCallbackManager();
		if (cb != null) cb.onMAMCheckUserFail(unavailable());
	}
}
