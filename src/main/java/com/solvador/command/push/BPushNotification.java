/*
 * Bridges script-side push actions to the application's plugin handler. execute dispatches on the
 * action name, calls the matching handler method, and turns its boolean outcome plus the handler's
 * getResultData into a PluginResult. Registration updates finish later: execute returns NO_RESULT
 * with keepCallback set, and the handler then calls sendResult with the same callbackId. Each
 * handler lookup passes the context field, which setContext fills. A JSONException raised while
 * reading arguments becomes an ERROR result carrying an error object with a code and a message.
 */
package com.solvador.command.push;

import android.content.Context;

import com.solvador.MXPApplication;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.device.DeviceUtil;
import com.solvador.nativeapi.push.MXPPushPluginForBridgeCallbackIF;
import com.solvador.nativeapi.push.MXPPushPluginForBridgeIF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This plugin receives Push Notification for Android
 */
public class BPushNotification extends Plugin implements MXPPushPluginForBridgeCallbackIF {
	/**
	 * Set only by setContext and passed to every MXPApplication.getPluginHandler lookup in this
	 * class.
	 */
	Context context = null;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// Stays null when the action matches none of the branches below.
		PluginResult result = null;
		try {
			
			if (action.equals("updateRegistration")) {
				// Sends the stored push server URL, device token, device id and app id with the
				// first argument object; this plugin is the callback, and callbackId identifies
				// the pending call for sendResult.
				MXPApplication.getPluginHandler(context).onUpdateRegistration(
						MxpBaseProperties.pushServerURL,
						MxpBaseProperties.deviceToken,
						DeviceUtil.getDeviceId(),
						MxpBaseProperties.appId,
						args.getJSONObject(0), this, callbackId);
				// NO_RESULT with keepCallback leaves the script callback open until sendResult
				// reports the outcome.
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
			} else if (action.equals("deletePushNotificationData")) {
				// The first argument arrives as a string and is parsed to an int, so "3" becomes
				// 3.
				int height = Integer.parseInt(args.getString(0));
				if(MXPApplication.getPluginHandler(context).deletePushNotificationData(height)){
					JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
					result = new PluginResult(PluginResult.Status.OK);
				} else {
					JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
					// Falls back to a bare ERROR result when the handler supplied no result data.
					result = resultData != null ? new PluginResult(PluginResult.Status.ERROR, resultData)
							: new PluginResult(PluginResult.Status.ERROR);
				}
			} else if (action.equals("setPushBadgeNumber")) {
				if(MXPApplication.getPluginHandler(context).setPushBadgeNumber(args.getInt(0))){
					JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
					result = new PluginResult(PluginResult.Status.OK, resultData);
				} else {
					JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
					result = new PluginResult(PluginResult.Status.ERROR, resultData);
				}
			} else if (action.equals("deleteAllPushNotificationData")) {
				if(MXPApplication.getPluginHandler(context).deleteAllPushNotificationData()){
					result = new PluginResult(PluginResult.Status.OK);
				} else {
					JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
					result = new PluginResult(PluginResult.Status.ERROR, resultData);
				}
			} else if (action.equals("setPushMultiNotification")) {
				boolean flag = args.getBoolean(0);
				if(MXPApplication.getPluginHandler(context).setPushMultiNotification(flag)){
					result = new PluginResult(PluginResult.Status.OK);
				} else {
					JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
					result = new PluginResult(PluginResult.Status.ERROR, resultData);
				}
			} else if (action.equals("getPushNoticationNumber")) {
				// The handler's boolean only signals success; the count itself is read from the
				// result data.
				if(MXPApplication.getPluginHandler(context).getPushNoticationNumber()){
					JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
					// For example, result data {"pushNotificationNumber": 5} yields an OK result
					// carrying 5.
					if (resultData.has("pushNotificationNumber")) {
						int number = resultData.getInt("pushNotificationNumber");
						result = new PluginResult(PluginResult.Status.OK, number);
					}
				} else {
					JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
					result = new PluginResult(PluginResult.Status.ERROR, resultData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Builds {"error": {"code": ..., "message": ...}} from the INVALID_CUSTOM_DATA_ERROR
			// entry, so a malformed argument is reported with that code.
			JSONObject errorObject = new JSONObject();
			JSONObject dataObject = new JSONObject();
			try {
				errorObject.put("code", MXPPushPluginForBridgeIF.PushRegErr.INVALID_CUSTOM_DATA_ERROR.getCode());
				errorObject.put("message", MXPPushPluginForBridgeIF.PushRegErr.INVALID_CUSTOM_DATA_ERROR.getMessage());
				dataObject.put("error", errorObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			result = new PluginResult(PluginResult.Status.ERROR, dataObject);
		}
		return result;
	}
	
	/**
	 * Called by the handler once updateRegistration finishes; forwards the handler's result data
	 * under the same callbackId.
	 */
	@Override
	public void sendResult(boolean isOk, String callbackId) {
		if (isOk) {
			JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
			PluginResult loginResult = new PluginResult(PluginResult.Status.OK, resultData);
			// Setting keepCallback to false closes the callback that execute left open.
			loginResult.setKeepCallback(false);
			success(loginResult, callbackId);
		} else {
			JSONObject resultData = MXPApplication.getPluginHandler(context).getResultData();
			PluginResult loginResult = new PluginResult(PluginResult.Status.ERROR, resultData);
			loginResult.setKeepCallback(false);
			error(loginResult, callbackId);
		}
	}

	@Override
	public void setContext(MxpActivity context) {
		this.context = context;
		// Keeps its own reference for handler lookups and also passes the context to the
		// superclass.
		super.setContext(context);
	}
	
}
