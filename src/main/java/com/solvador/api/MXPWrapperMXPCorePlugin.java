/*
 * Decorates a core plugin so that each execute call first writes a "Plugin Start" profile record
 * and then delegates. The record is step 3 and carries the current millisecond time, callback id,
 * action and arguments. Every lifecycle method forwards unchanged to the wrapped plugin. The
 * matching "Plugin End" record comes from Plugin.sendPluginResult.
 */
package com.solvador.api;

import android.content.Intent;

import com.solvador.log.MxpLogger;

import mobile.tech.core.MXPCoreWebView;
import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.MXPCoreInterface;
import mobile.tech.core.api.MXPCorePlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class MXPWrapperMXPCorePlugin extends MXPCorePlugin {

	private MXPCorePlugin plugin = null;
	/**
	 * Copies id, core and web view from the wrapped plugin once, so later reassignment of those
	 * fields on the wrapped plugin is not seen here.
	 */
	public MXPWrapperMXPCorePlugin(MXPCorePlugin plugin){
		this.id = plugin.id;
		this.mxpCore = plugin.mxpCore;
		this.webView = plugin.webView;
		this.plugin = plugin;
	}
	@Override
	public boolean execute(String action, String rawArgs,
			CallbackContext callbackId) throws JSONException {
		// Logging happens before delegation, so a failing call still leaves a start record, and a
		// null callback context throws before the plugin runs.
		MxpLogger.profile("3", "Native", "Plugin Start", String.valueOf(System.currentTimeMillis()), callbackId.getCallbackId(), "", action, rawArgs);
		try{
			return plugin.execute(action, rawArgs, callbackId);
		}catch(RuntimeException e){
			// Runtime exceptions are printed and rethrown unchanged so callers see the same
			// failure; JSONException passes through without being caught.
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// args.toString() runs before delegation, so null args throw NullPointerException here
		// rather than inside the plugin.
		MxpLogger.profile("3", "Native", "Plugin Start", String.valueOf(System.currentTimeMillis()), callbackContext.getCallbackId(), "", action, args.toString());
		try{
			return plugin.execute(action, args, callbackContext);
		}catch(RuntimeException e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void initialize(MXPCoreInterface mxpCore, MXPCoreWebView mxpWebView) {
		plugin.initialize(mxpCore, mxpWebView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		plugin.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onDestroy() {
		plugin.onDestroy();
	}

	@Override
	public Object onMessage(String id, Object data) {
		return plugin.onMessage(id, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		plugin.onNewIntent(intent);
	}

	@Override
	public boolean onOverrideUrlLoading(String url) {
		return plugin.onOverrideUrlLoading(url);
	}

	@Override
	public void onPause(boolean multitasking) {
		plugin.onPause(multitasking);
	}

	@Override
	public void onReset() {
		plugin.onReset();
	}

	@Override
	public void onResume(boolean multitasking) {
		plugin.onResume(multitasking);
	}
	
	

}
