package mobile.tech.core;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import mobile.tech.core.api.MXPCoreInterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The core's chrome client; its onJsPrompt is the prompt bridge, a second way for the page to call
 * plugins:
 * <pre>
 *   prompt(jsonArgs, "mxpcore:" + JSON.stringify([service, action, callbackId, async]))
 * </pre>
 * (message = the arguments as a JSON array text; default value = the prefix and the call). It runs
 * the web view's pluginManager.exec(service, action, callbackId, jsonArgs, async) and answers the
 * prompt with "true"/"false" as exec returns; results come back as callback JavaScript. A call from
 * a URL the web view does not allow is cancelled unrun. Any other prompt shows the normal dialog.
 */
public class CoreChromeClient extends MXPCoreChromeClient {

	static final String PROMPT_PREFIX = "mxpcore:";

	protected MXPCoreInterface mxpCore;

	public CoreChromeClient(MXPCoreInterface mxpCore) {
		this.mxpCore = mxpCore;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (defaultValue == null || !defaultValue.startsWith(PROMPT_PREFIX)) {
			return false;
		}
		if (!((MXPCoreWebView) view).isUrlAllowed(url)) {
			result.cancel();
			return true;
		}
		try {
			JSONArray call = new JSONArray(defaultValue.substring(PROMPT_PREFIX.length()));
			boolean r = ((MXPCoreWebView) view).pluginManager.exec(call.getString(0), call.getString(1),
					call.getString(2), message, call.getBoolean(3));
			result.confirm(String.valueOf(r));
		} catch (JSONException e) {
			result.cancel();
		}
		return true;
	}
}
