/*
 * Serves JavaScript calls for exchanging key-value data between apps. execute reads the caller
 * package name from args[0], picks a branch by action name, reads that action's arguments and
 * passes them, with the plugin's ctx, to the MAppComm singleton through small private helpers.
 * Results go back as PluginResult: get and exist return a {key, result} JSON object, and failures
 * return a {code, message} JSON object. AppCommException codes 1 to 4 become localized messages,
 * while JSON errors, unknown actions and any other Throwable are reported with code 4.
 */
package com.solvador.command.appcomm.bridge;

import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;
import com.solvador.command.appcomm.AppCommException;
import com.solvador.command.appcomm.MAppComm;
import com.solvador.log.MxpLogger;
import com.solvador.util.LocalizedResources;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 앱간 통신을 위한 Javascript Bridge 기능을 수행한다.
 * 
 */
public class BAppComm extends Plugin {

	private static final String KEY_NAME = "key";
	private static final String RESULT_NAME = "result";

	private static final String CODE_NAME = "code";
	private static final String MESSAGE_NAME = "message";

	/**
	 * Builds the {code, message} error payload; if building the JSON throws, it returns
	 * JSON_EXCEPTION with the exception text as a plain string instead.
	 */
	private static PluginResult errorResult(Status status, int code, String message) {
		try {
			JSONObject errorJson = new JSONObject();
			errorJson.put(CODE_NAME, code);
			errorJson.put(MESSAGE_NAME, message);
			return new PluginResult(status, errorJson);

		} catch (Exception e) {
			return new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
		}
	}

	/**
	 * Wraps a key and its string value as {key, result} with Status.OK, so get and exist replies
	 * have the same shape.
	 */
	private static PluginResult keyValueResult(String key, String value) {
		try {
			JSONObject successJson = new JSONObject();
			successJson.put(KEY_NAME, key);
			successJson.put(RESULT_NAME, value);
			return new PluginResult(Status.OK, successJson);

		} catch (Exception e) {
			return new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
		}
	}

	private String getValue(String caller, String key) throws AppCommException {
		return MAppComm.getInstance().get(ctx, caller, key);
	}

	/**
	 * Unlike the instance helpers, this takes the activity as a parameter. The "removeList" branch
	 * calls it with the list of keys.
	 */
	private static void setList(MxpActivity ctx, String caller, ArrayList keys) throws AppCommException {
		MAppComm.getInstance().requireKeys(ctx, caller, keys);
	}

	private static void setMap(MxpActivity ctx, String caller, HashMap map) throws AppCommException {
		MAppComm.getInstance().storeUserData(ctx, caller, map);
	}

	private void remove(String caller, String key) throws AppCommException {
		MAppComm.getInstance().requireKey(ctx, caller, key);
	}

	private void set2(String caller, String key, String value) throws AppCommException {
		MAppComm.getInstance().set(ctx, caller, key, value);
	}

	private boolean exist(String caller, String key) throws AppCommException {
		return MAppComm.getInstance().hasKey(ctx, caller, key);
	}

	/**
	 * Entry point for calls made from JavaScript.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackID) {

		PluginResult r = null;
		try {
			// Logs the action and the full argument array, including any values being set.
			MxpLogger.system("BAppComm action[" + action + "] params[" + args.toString() + "]");
			// 요청자 패키지명
			String caller = args.getString(0);

			if (action.equals("get")) {
				String key = args.getString(1);
				String value = getValue(caller, key);

				r = keyValueResult(key, value);
			} else if (action.equals("set")) {
				String key = args.getString(1);
				String value = args.getString(2);

				set2(caller, key, value);
				
				r = new PluginResult(Status.OK, key);
			} else if (action.equals("remove")) {
				String key = args.getString(1);
				remove(caller, key);
				
				r = new PluginResult(Status.OK, key);
			} else if (action.equals("exist")) {				
				// 키가 존재하면 true, 존재하지 않는 경우, false를 반환
				String key = args.getString(1);
				boolean value = exist(caller, key);

				r = keyValueResult(key, String.valueOf(value));
			} else if (action.equals("setList")) {
				// The loop runs over the number of keys. If values is shorter, getString throws
				// JSONException and the call ends with code 4; extra values are ignored. With
				// duplicate keys, the later value wins: keys ["a","a"] and values ["1","2"] give
				// {a=2}.
				JSONObject arguments = args.getJSONObject(1);

				JSONArray keys = arguments.getJSONArray("keys");
				JSONArray values = arguments.getJSONArray("values");

				HashMap map = new HashMap();
				for (int i = 0; i < keys.length(); i++) {
					map.put(keys.getString(i), values.getString(i));
				}
				
				setMap(ctx, caller, map);
				r = new PluginResult(Status.OK);
			} else if (action.equals("removeList")) {
				JSONArray keys = args.getJSONObject(1).getJSONArray("keys");

				ArrayList list = new ArrayList();
				for (int i = 0; i < keys.length(); i++) {
					list.add(keys.getString(i));
				}

				setList(ctx, caller, list);
				r = new PluginResult(Status.OK);
			} else {
				// An unknown action is reported as INVALID_ACTION with code 4, the same code used
				// for generic failures.
				r = errorResult(Status.INVALID_ACTION, 4, action + " is not found.");
			} // end of : if

			return r;

		} catch (JSONException e) {
			// Catches missing or mistyped arguments, for example a "get" call that has no args[1].
			return errorResult(Status.JSON_EXCEPTION, 4, e.getMessage());
		} catch (AppCommException e) {
			String msg = "";
			int c = e.getErrorCode();
			// Only codes 1 to 4 have a message. Any other code is still returned as is, but with
			// an empty message.
			switch (c) {
			case 4:
				msg = LocalizedResources.getInstance().format("mxp_appcomm_msg_fail", e.getMessage());
				break;
			case 3:
				msg = LocalizedResources.getInstance().getString2("mxp_appcomm_msg_invalidparam");
				break;
			case 2:
				msg = LocalizedResources.getInstance().format("mxp_appcomm_msg_notexist", e.getMessage());
				break;
			case 1:
				msg = LocalizedResources.getInstance().getString2("mxp_appcomm_msg_unavailable");
				break;
			}
			return errorResult(Status.ERROR, c, msg);
		} catch (Throwable e) {
			// Catches everything else, including a null args, since args.toString() above would
			// then throw.
			return errorResult(Status.ERROR, 4, e.getMessage());
		}

	}
}
