/*
 * Core activity that exposes its web view and root layout to plugins, runs JavaScript statements
 * on the UI thread, and accepts activity-result requests from PluginIF plugins.
 */
package com.solvador.api;

import android.content.Intent;
import android.widget.LinearLayout;

import com.solvador.command.MXPWebView;

import mobile.tech.core.MXPCoreActivity;
import mobile.tech.core.api.MXPCorePlugin;

public class MxpActivity extends MXPCoreActivity{
	
	public MXPWebView getAppView() {
		// Throws ClassCastException if the core view is not an MXPWebView.
		return (MXPWebView)appView;
	}
	
	
	public LinearLayout getRootLayout() {
		return this.root;
	}

	@Override
	public void sendJavascript(final String statement) {
		final String finalStatement;
		// Adds the scheme only when it is missing: "foo()" becomes "javascript:foo()", while a
		// prefixed statement is used as is.
		if(!statement.startsWith("javascript:")){
			finalStatement = "javascript:"+statement;
		}else{
			finalStatement = statement;
		}
		// Posted to the UI thread because Android WebView calls must run there.
		runOnUiThread(new Runnable() {
			public void run() {
				appView.loadUrl(finalStatement);
			}
		});
	}
	
	public void setActivityResultCallback(PluginIF plugin) {
		// The plugin must also be an MXPCorePlugin, or the cast throws.
		super.setActivityResultCallback((MXPCorePlugin)plugin);
	}
	
	public void startActivityForResult(PluginIF plugin, Intent intent, int requestCode) {
	    super.startActivityForResult((MXPCorePlugin)plugin, intent, requestCode);
	}
	
	public void startActivityForResultKeepRunning(PluginIF plugin, Intent intent, int requestCode) {
	    // Sets the callback and keep-running flags directly, then uses the two-argument super
	    // call, which takes no plugin.
	    this.activityResultCallback = (MXPCorePlugin)plugin;
	    this.keepRunning = true;
	    this.activityResultKeepRunning = this.keepRunning;
	    super.startActivityForResult(intent, requestCode);
	}
}
