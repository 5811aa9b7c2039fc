/*
 * Bridges two script-side actions to the host: addService registers a named service with the
 * activity, and isBackbuttonOverridden reports the web view's back-button flag. Any other action
 * goes to the parent App. The callback-context overload runs the callback-id overload and sends
 * its result back.
 */
package com.solvador.util.base;

import com.solvador.command.MXPBaseActivity;

import mobile.tech.core.App;
import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

public class AppExposure extends App {

	private void registerService(String name, String serviceType) {
		((MXPBaseActivity)mxpCore).addService(name, serviceType, webView);
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// A null result means the action was not handled here and sends the call on to super; a
		// successful addService also leaves it null.
		PluginResult result = null;
		if (action.equals("addService")) {
			try {
				String name = args.getString(0);
                String serviceType = args.getString(1);
				registerService(name, serviceType);        	
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			}
			
		} else if(action.equals("isBackbuttonOverridden")) {
			boolean backbuttonOverridden = webView.isBackButtonOverridden();
			result = new PluginResult(PluginResult.Status.OK, backbuttonOverridden);
		}
		
		return result == null ? super.execute(action, args, callbackId) : result;
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		PluginResult result = this.execute(action, args, callbackContext.getCallbackId());
		callbackContext.sendPluginResult(result);
		return result.getStatus() == PluginResult.Status.OK.ordinal();
	}
}
