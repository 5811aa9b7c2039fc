package mobile.tech.core.api;

import mobile.tech.core.MXPCoreWebView;

/**
 * Where a plugin sends the results of one call.
 */
public class CallbackContext {

	private final String callbackId;
	private final MXPCoreWebView webView;

	public CallbackContext(String callbackId, MXPCoreWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public String getCallbackId() {
		return callbackId;
	}

	/**
	 * Sends the result to the page through the web view (any thread).
	 */
	public void sendPluginResult(PluginResult pluginResult) {
		webView.sendPluginResult(pluginResult, callbackId);
	}
}
