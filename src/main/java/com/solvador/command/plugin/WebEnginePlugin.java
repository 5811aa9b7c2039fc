package com.solvador.command.plugin;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MXPWebView;
import com.solvador.command.MxpCookieDelegator;
import com.solvador.log.MxpLogger;
import com.solvador.log.profile.ProfileUtil;
import com.solvador.mam.MAMManager;
import com.solvador.mam.MAMPlugin;
import com.solvador.nativeapi.webview.MXPHybridEnginePlugin;
import com.solvador.util.MxpJavascript;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hybrid engine plugin handling JavaScript dialogs.
 */
public final class WebEnginePlugin extends MXPHybridEnginePlugin {

	@Override
	public final boolean onConfirmExecute(MXPBaseActivity activity, WebView view, String url, String message, JsResult result) {
		MxpLogger.system("onJsConfirm(),  url = " + url + "  ,message = " + message);
		// Returns false once the activity is finishing and true otherwise; result is not touched
		// here.
		return activity.isFinishing() ? false : true;
	}

	@Override
	public final boolean onPromptExecute(MXPBaseActivity activity, WebView view, String url, String defaultValue, String message, JsPromptResult result) {
		MxpCookieDelegator delegator = (MxpCookieDelegator)activity.getMxpBaseDelegator();
		
		if (message != null) {
			// The message is searched for getEngineJavaScript() or getDecryptedJavaScript(); a
			// request matching neither is answered with an empty string.
			if(message.startsWith("window.MXPAndroidLoadModule.get")){
				// block messages from pages that are not allowed
				if (!url.startsWith("file://") && !((MXPWebView)view).isUrlAllowed(view.getUrl())) {
					// Confirming with an empty string answers the prompt, so the page's prompt()
					// call returns no data.
					result.confirm("");
					return false;
				}
				
				if(message.indexOf("getEngineJavaScript()") != -1) {								
					result.confirm(MxpJavascript.getInstance(activity).getEngineJavaScript());					
				} else if(message.indexOf("getDecryptedJavaScript()") != -1) {
					// The prompt's defaultValue and the page URL are passed to the delegator's
					// decryptScript, and its result becomes the prompt's return value.
					result.confirm(delegator.decryptScript(url, defaultValue));
				} else {
					result.confirm("");
				}
				
				return false;
			} else if(message.startsWith("mxp.profile:")){
				// block messages from pages that are not allowed
				if (!url.startsWith("file://") && !((MXPWebView)view).isUrlAllowed(url)) {
					result.confirm("");
					return false;
				}
				
				// The full message and defaultValue go to ProfileUtil, and the prompt always
				// returns the string profile.
				ProfileUtil.processProfile(message, defaultValue);
				
				result.confirm("profile");
				return false;
			} else if(message.startsWith("mxpmam:")) {
				// block messages from pages that are not allowed
				if (!url.startsWith("file://") && !((MXPWebView)view).isUrlAllowed(url)) {
					result.confirm("");
					return false;
				}
				
				try{
					MAMManager mamMgr = MAMManager.getInstance(activity);
					
					MAMPlugin.getInstance().setWebview(view);
					
					// For the message mxpmam:["login","cb1"], the array after the prefix gives
					// action login and callback id cb1; for login, a defaultValue like
					// ["user","pw"] supplies the user id and password.
					JSONArray array = new JSONArray(message.substring("mxpmam:".length()));
					
					String action = array.getString(0);
					String callbackId = array.getString(1);
					
					// Actions match case-insensitively; an unknown action calls nothing but is
					// still confirmed below.
					if ("login".equalsIgnoreCase(action)) {
						
						JSONArray argsArray = new JSONArray(defaultValue);
						
						 String userId = argsArray.getString(0);
						 String password = argsArray.getString(1);
						 
						mamMgr.getMAMAppControl().login(userId, password, callbackId);
						 
					} else if ("createAccount".equalsIgnoreCase(action)) {
						
						JSONArray argsArray = new JSONArray(defaultValue);
						// createAccount reads one JSON object as the first element of
						// defaultValue; each missing key leaves its field null instead of failing.
						JSONObject args =  argsArray.getJSONObject(0);
						String user_dept = null;
						String user_email = null;
						String user_id = null;
						String user_name = null;
						String user_phone = null;
						String user_pwd = null;
						String user_title = null;
						if (args.has("user_dept")) {
							user_dept = args.getString("user_dept");
						}
						
						if (args.has("user_email")) {
							user_email = args.getString("user_email");
						}
						if (args.has("user_id")) {
							user_id = args.getString("user_id");
						}
						if (args.has("user_name")) {
							user_name = args.getString("user_name");
						}
						if (args.has("user_phone")) {
							user_phone = args.getString("user_phone");
						}
						if (args.has("user_pwd")) {
							user_pwd = args.getString("user_pwd");
						}
						if (args.has("user_title")) {
							user_title = args.getString("user_title");
						}
							
						mamMgr.getMAMAppControl().createAccount(user_id, user_pwd, user_name, user_email, user_phone, user_title, user_dept, callbackId);
						
					} else if ("changePassword".equalsIgnoreCase(action)) {
						
						JSONArray argsArray = new JSONArray(defaultValue);
						
						String userId = argsArray.getString(0);
						String oldPwd = argsArray.getString(1);
						String newPwd = argsArray.getString(2);

						mamMgr.getMAMAppControl().changePassword(userId, oldPwd, newPwd, callbackId);
						
					} else if ("logout".equalsIgnoreCase(action)) {
						
						// logout takes no arguments, so defaultValue is not parsed.
						mamMgr.getMAMAppControl().logout(callbackId);
						
					} else if ("checkUser".equalsIgnoreCase(action)) {
						
						JSONArray argsArray = new JSONArray(defaultValue);
						String userId = argsArray.getString(0);

						mamMgr.getMAMAppControl().checkUser(userId, callbackId);
						
					}
					
					// confirm() with no value answers the prompt; the callback id has already been
					// passed to the app-control call.
					result.confirm();
					return false;
				}catch(JSONException json){
					// Malformed JSON in the message or in defaultValue cancels the prompt, as does
					// a missing index such as a login array with one element.
					result.cancel();
					return false;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public final boolean onAlertExecute(MXPBaseActivity activity, WebView view, String url, String message, JsResult result) {
		MxpLogger.system("onJsAlert(),  url = " + url + "  ,message = " + message);
		return activity.isFinishing() ? false : true;
	}

	@Override
	public final boolean onBridgeExecute(MXPBaseActivity activity, WebView view, String type, String param, String protocol, String url) {

		return true;
	}
}
