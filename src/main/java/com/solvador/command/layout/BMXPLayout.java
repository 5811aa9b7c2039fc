package com.solvador.command.layout;

import android.app.Activity;

import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin that lets script switch full-screen and status-bar state. The flags are stored statically
 * in LayoutWindowState and applied to the window on the UI thread.
 */
public class BMXPLayout extends Plugin {

	private Activity ctx = null;
	private LayoutWindowState layoutState = null;

	private void setFullScreen(boolean enable) {
		LayoutWindowState.setFullScreen(enable);
		layoutState.updateWindowFlags();
	}

	private void setStatusBarHidden(boolean hide) {
		LayoutWindowState.setStatusBarHidden(hide);
		layoutState.updateWindowFlags();
	}

	/**
	 * Executes the request and returns PluginResult.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param data
	 *            JSONArry of arguments for the plugin.
	 * @param callbackId
	 *            The callback id used when calling back into JavaScript.
	 * @return A PluginResult object with a status and message.
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;

		try {

			// Any other action falls through and still answers NO_RESULT, so unknown actions are
			// ignored.
			if (action.equals("setFullScreen")) {

				// A missing or non-boolean first argument throws JSONException before the flag is
				// set, so the state stays unchanged and the answer is NO_RESULT.
				boolean enabled = data.getBoolean(0);
				LayoutWindowState.setFullScreen(enabled);
				layoutState.updateWindowFlags();
				
				
			} else if (action.equals("setStatusBarHidden")) {
				
				boolean enabled = data.getBoolean(0);
				LayoutWindowState.setStatusBarHidden(enabled);
				layoutState.updateWindowFlags();
				
			}
			
			result = new PluginResult(PluginResult.Status.NO_RESULT);

		} catch (JSONException e1) {
			result = new PluginResult(PluginResult.Status.NO_RESULT);
		}

		return result;
	}

	/**
	 * layoutState is created only here, so execute must not run before setContext.
	 */
	@Override
	public void setContext(MxpActivity parentContext) {
		ctx = parentContext;
		layoutState = new LayoutWindowState(ctx);
		super.setContext(parentContext);
	}
}
