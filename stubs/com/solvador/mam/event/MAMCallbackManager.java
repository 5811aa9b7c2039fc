/*
 * Success and failure callback pairs for each account request; most failure callbacks receive an
 * Integer-to-String map.
 */
package com.solvador.mam.event;

import java.util.HashMap;

/**
 * Stand-in for the MAM SDK's result callbacks (see com.solvador.mam.MAMManager), as the app
 * implements them.
 */
public interface MAMCallbackManager {

	void onMAMCreateAccountSuccess();

	void onMAMCreateAccountFail(HashMap<Integer, String> responseFailMap);

	void onMAMLoginSuccess();

	void onMAMLoginFail(HashMap<Integer, String> responseFailMap);

	void onMAMLogoutSuccess();

	void onMAMLogoutFail(HashMap<Integer, String> responseFailMap);

	void onMAMCheckUserSuccess();

	void onMAMCheckUserFail(HashMap<Integer, String> responseFailMap);

	void onMAMChangePasswordSuccess();

	void onMAMChangePasswordFail(HashMap<Integer, String> responseFailMap);

	void onMAMIsLoginSuccess();

	void onMAMIsLoginFail();
}
