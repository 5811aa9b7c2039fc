package mobile.tech.core.api;

import mobile.tech.core.MXPCoreWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy plugin: execute returns its result, which the core sends to the page (a NO_RESULT result
 * sends nothing). Actions for which isSynch is false run on a background thread.
 */
public abstract class Plugin extends MXPCorePlugin {

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	/**
	 * @return true if the action must run on the calling thread
	 */
	public boolean isSynch(String action) {
		return false;
	}

	/**
	 * Runs the legacy execute and sends the result it returns.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		PluginResult result = execute(action, args, callbackContext.getCallbackId());
		if (result != null) {
			callbackContext.sendPluginResult(result);
		}
		return true;
	}

	public void setContext(MXPCoreInterface ctx) {
		this.mxpCore = ctx;
	}

	public void setView(MXPCoreWebView webView) {
		this.webView = webView;
	}

	public void sendJavascript(String statement) {
		webView.sendJavascript(statement);
	}

	public void sendPluginResult(PluginResult pluginResult, String callbackId) {
		webView.sendPluginResult(pluginResult, callbackId);
	}

	/**
	 * Calls the page's success callback with the result, whatever its status.
	 */
	public void success(PluginResult pluginResult, String callbackId) {
		webView.sendJavascript(pluginResult.toSuccessCallbackString(callbackId));
	}

	/**
	 * Calls the page's error callback with the result, whatever its status.
	 */
	public void error(PluginResult pluginResult, String callbackId) {
		webView.sendJavascript(pluginResult.toErrorCallbackString(callbackId));
	}

	public void error(JSONObject message, String callbackId) {
		error(new PluginResult(PluginResult.Status.ERROR, message), callbackId);
	}
}
