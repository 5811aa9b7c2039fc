package mobile.tech.core.api;

import android.content.Intent;

import mobile.tech.core.MXPCoreWebView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the plugins that answer JavaScript calls. The plugin manager creates one instance per
 * service on its first use and calls initialize, then execute for each call; the plugin answers
 * through the CallbackContext.
 */
public class MXPCorePlugin {

	/** The service name the plugin is registered under. */
	public String id;
	public MXPCoreInterface mxpCore;
	public MXPCoreWebView webView;

	public void initialize(MXPCoreInterface mxpCore, MXPCoreWebView webView) {
		this.mxpCore = mxpCore;
		this.webView = webView;
	}

	/**
	 * Called with the arguments as the page sent them (a JSON array text).
	 *
	 * @return false if the action is not supported
	 */
	public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
		return execute(action, new JSONArray(rawArgs), callbackContext);
	}

	/**
	 * @return false if the action is not supported
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	public void onPause(boolean multitasking) {
	}

	public void onResume(boolean multitasking) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onDestroy() {
	}

	public Object onMessage(String id, Object data) {
		return null;
	}

	/**
	 * Result of an activity started with MXPCoreInterface.startActivityForResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/**
	 * @return true if the plugin takes the URL and the web view must not load it
	 */
	public boolean onOverrideUrlLoading(String url) {
		return false;
	}

	/**
	 * Called when the web view starts loading another page.
	 */
	public void onReset() {
	}
}
