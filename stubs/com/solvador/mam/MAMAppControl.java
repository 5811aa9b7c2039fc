package com.solvador.mam;

import com.solvador.mam.event.MAMCallbackManager;

import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import mobile.tech.core.api.PluginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the MAM SDK's account requests (see MAMManager): the MAM server's accounts kept in
 * memory (user id -> password) and the signed-in user. Each result goes to the callback manager
 * given to MAMManager.init and, through MAMPlugin, to the page that asked, as the core's callback
 * for the request's callbackId: the user id on success, {code, message} on failure.
 */
public class MAMAppControl {

	private MAMManager owner;
	private HashMap<String, String> accounts = new HashMap<String, String>();
	private String user = null;

	MAMAppControl(MAMManager owner) {
		this.owner = owner;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	public void login(String userId, String password, String callbackId) {
		boolean ok = password != null && password.equals(accounts.get(userId));
		if (ok) user = userId;
		answer(callbackId, ok, userId, "unknown user or wrong password",
				MAMCallbackManager::onMAMLoginSuccess, MAMCallbackManager::onMAMLoginFail);
	}

	public void createAccount(String userId, String password, String name, String email, String phone,
			String title, String dept, String callbackId) {
		boolean ok = !empty(userId) && !empty(password) && !accounts.containsKey(userId);
		if (ok) accounts.put(userId, password);
		answer(callbackId, ok, userId, "user id and password needed, user id not taken",
				MAMCallbackManager::onMAMCreateAccountSuccess, MAMCallbackManager::onMAMCreateAccountFail);
	}

	public void changePassword(String userId, String oldPassword, String newPassword, String callbackId) {
		boolean ok = oldPassword != null && oldPassword.equals(accounts.get(userId)) && !empty(newPassword);
		if (ok) accounts.put(userId, newPassword);
		answer(callbackId, ok, userId, "unknown user, wrong or empty password",
				MAMCallbackManager::onMAMChangePasswordSuccess, MAMCallbackManager::onMAMChangePasswordFail);
	}

	public void logout(String callbackId) {
		String was = user;
		user = null;
		answer(callbackId, was != null, was, "nobody signed in",
				MAMCallbackManager::onMAMLogoutSuccess, MAMCallbackManager::onMAMLogoutFail);
	}

	public void checkUser(String userId, String callbackId) {
		answer(callbackId, accounts.containsKey(userId), userId, "unknown user",
				MAMCallbackManager::onMAMCheckUserSuccess, MAMCallbackManager::onMAMCheckUserFail);
	}

	/** Reports the result to the callback manager and answers the page, on the main thread. */
	private void answer(final String callbackId, final boolean ok, final String userId, final String reason,
			final Consumer<MAMCallbackManager> success, final BiConsumer<MAMCallbackManager, HashMap<Integer, String>> fail) {
		owner.post(new Runnable() {
			public void run() {
				MAMCallbackManager cb = owner.getCallbackManager();
				HashMap<Integer, String> failMap = new HashMap<Integer, String>();
				failMap.put(1, reason);
				if (cb != null) {
					if (ok) success.accept(cb);
					else fail.accept(cb, failMap);
				}
				JSONObject error = new JSONObject();
				try {
					error.put("code", 1).put("message", reason);
				} catch (JSONException e) {
				}
				MAMPlugin.getInstance().answer(ok
						? new PluginResult(PluginResult.Status.OK, userId).toSuccessCallbackString(callbackId)
						: new PluginResult(PluginResult.Status.ERROR, error).toErrorCallbackString(callbackId));
			}
		});
	}
}
