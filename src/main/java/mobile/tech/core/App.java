package mobile.tech.core;

import mobile.tech.core.api.Plugin;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The page's service for the app itself: registers a plugin at run time and lets the page handle
 * the back button.
 * <ul>
 * <li>addService [service, className]: registers the class under the service name (OK);</li>
 * <li>overrideBackbutton [boolean]: true, the back key fires the page's "backbutton" event instead
 * of going back in the history (OK);</li>
 * <li>isBackbuttonOverridden []: OK with true/false.</li>
 * </ul>
 * Any other action answers INVALID_ACTION.
 */
public class App extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			if (action.equals("addService")) {
				((MXPCoreActivity) mxpCore).addService(args.getString(0), args.getString(1), webView);
				return new PluginResult(PluginResult.Status.OK);
			} else if (action.equals("overrideBackbutton")) {
				webView.setBound(args.getBoolean(0));
				return new PluginResult(PluginResult.Status.OK);
			} else if (action.equals("isBackbuttonOverridden")) {
				return new PluginResult(PluginResult.Status.OK, webView.isBackButtonOverridden());
			}
			return new PluginResult(PluginResult.Status.INVALID_ACTION);
		} catch (JSONException e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
	}
}
