/*
 * Decorates a legacy core Plugin: execute logs a "Plugin Start" profile record and delegates,
 * while lifecycle, synch, context and view calls forward to the wrapped plugin. Unqualified Plugin
 * in this file means this package's Plugin; the core one is always written out in full.
 */
package com.solvador.api;

import android.content.Intent;

import com.solvador.log.MxpLogger;

import mobile.tech.core.MXPCoreWebView;
import mobile.tech.core.api.MXPCoreInterface;

import org.json.JSONArray;

public class MXPWrapperPlugin extends mobile.tech.core.api.Plugin {

	private mobile.tech.core.api.Plugin plugin = null;
	
	/**
	 * Takes the wrapped plugin's id and initializes this wrapper with the wrapped plugin's core
	 * and web view.
	 */
	public MXPWrapperPlugin(mobile.tech.core.api.Plugin plugin){
		super.id = plugin.id;
		this.plugin = plugin;
		initialize(plugin.mxpCore, plugin.webView);
	}
	
	@Override
	public mobile.tech.core.api.PluginResult execute(String action, JSONArray args,
			String callbackId) {
		MxpLogger.profile("3", "Native", "Plugin Start", String.valueOf(System.currentTimeMillis()), callbackId, "", action, args.toString());
		try{
			return plugin.execute(action, args, callbackId);
		}catch(RuntimeException e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public boolean isSynch(String action) {
		return plugin.isSynch(action);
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

	/**
	 * A com.solvador.api.Plugin also gets the MxpActivity overload, so ctx must then be an MxpActivity
	 * or the cast throws.
	 */
	@Override
	public void setContext(MXPCoreInterface ctx) {
		// The core overload always runs first; the MxpActivity overload then runs as well for this
		// package's plugins.
		plugin.setContext(ctx);
		if(plugin instanceof Plugin)
			((Plugin)plugin).setContext((MxpActivity)ctx);
	}

	@Override
	public void setView(MXPCoreWebView webView) {
		// Only the wrapped plugin receives the view, because this wrapper does not call
		// super.setView.
		plugin.setView(webView);
		
	}
	

}
