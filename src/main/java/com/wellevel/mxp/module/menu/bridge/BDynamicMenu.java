/*
 * Answers the "requestMenu" action with menu JSON from an MDynamicMenu and gives every other
 * action an empty OK result. setContext creates the MDynamicMenu once, so execute depends on
 * setContext having run first. Without it the null field throws, and the catch block turns that
 * into a failure result.
 */
package com.wellevel.mxp.module.menu.bridge;

import com.wellevel.mxp.module.menu.MDynamicMenu;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.log.LogUtil;
import com.solvador.util.LocalizedResources;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dynamic menu extension plugin.
 */
public class BDynamicMenu extends Plugin {
	private static final String TAG = "Biz";
	private MDynamicMenu dynamicMenu;
	
		
	private String fetchMenu() throws JSONException, IOException {
		
		return dynamicMenu.fetchMenu();
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		LogUtil.log(TAG, args);
		
		PluginResult result = null;
		try {
			if (action.equals("requestMenu")) {
				String jsonResult = fetchMenu();
				// A null result or the literal "{}" counts as no menu, so the caller gets an ERROR
				// status with no payload.
				if (jsonResult == null || jsonResult.equals("{}")) {
					result = new PluginResult(PluginResult.Status.ERROR);
				} else {
					LogUtil.log(TAG, jsonResult);
					result = new PluginResult(PluginResult.Status.OK, jsonResult);
				}
			} else {
				// Unrecognised actions are not rejected. They succeed with an empty string.
				result = new PluginResult(PluginResult.Status.OK, "");
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e);
			// Any exception, including an IOException from fetchMenu, becomes JSON_EXCEPTION
			// carrying the localized failure text.
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, LocalizedResources.getInstance().getString2("mxp_dynamicmenu_fail_message"));
		}
		return result;
	}

	@Override
	public void setContext(MxpActivity context) {
		super.setContext(context);
		
		// The guard keeps the first MDynamicMenu when setContext is called again.
		if(dynamicMenu == null) {
			dynamicMenu = new MDynamicMenu(context);
		}
	}

}
