package mobile.tech.core;

import android.webkit.JavascriptInterface;

import mobile.tech.core.api.PluginManager;

/**
 * The object the web view exposes to JavaScript (as <code>window.mxpCoreBridge</code>). A subclass
 * of MXPCoreWebView may replace {@link #pluginManager} (by reflection) with its own manager.
 */
public class ExposedJsApi {

	private PluginManager pluginManager;

	public ExposedJsApi(PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	/**
	 * A call of the page: <code>mxpCoreBridge.exec(service, action, callbackId, jsonArgs)</code>,
	 * jsonArgs being a JSON array text. The result comes back later as
	 * mxpCore.callbackSuccess/callbackError(callbackId, ...).
	 *
	 * @return "true", or "false" if the service is unknown or the action not taken
	 */
	@JavascriptInterface
	public String exec(String service, String action, String callbackId, String jsonArgs) {
		return String.valueOf(pluginManager.exec(service, action, callbackId, jsonArgs));
	}
}
