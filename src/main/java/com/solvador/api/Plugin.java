/*
 * Abstract base for this package's plugins. It keeps the hosting MxpActivity and the root layout
 * injected by MXPPluginEntry, and exposes result and error helpers. It also adds a result path
 * that logs a "Plugin End" profile record.
 */
package com.solvador.api;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.solvador.log.MxpLogger;

import mobile.tech.core.MXPCoreWebView;
import mobile.tech.core.api.MXPCoreInterface;

import org.json.JSONArray;

public abstract class Plugin extends mobile.tech.core.api.Plugin implements PluginIF {

	public MxpActivity ctx;
	public LinearLayout mxpLinearLayout;
	
	public void error(PluginResult message, String ref) {
		super.error(message, ref);
	}

	@Override
	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	@Override
	public void sendJavascript(String statement) {
		// Relies on ctx being set by setContext first, otherwise it throws NullPointerException.
		ctx.sendJavascript(statement);
	}

	public void sendPluginResult(PluginResult message, String ref) {
		super.sendPluginResult(message, ref);
	}
	
	public void sendPluginResult(PluginResult message, String ref, boolean isError) {
		MxpLogger.profile("4", "Native", "Plugin End", String.valueOf(System.currentTimeMillis()), ref, "", "", message.getJSONString());
		// Writes the callback straight into the web view, picking the error or the success
		// callback string by isError.
		webView.loadUrl("javascript:" + (isError ? message.toErrorCallbackString(ref) : message.toSuccessCallbackString(ref)));
	}

	public void setContext(MxpActivity ctx) {
		super.setContext(ctx);
		this.ctx = ctx;
	}

	@Override
	public void setContext(MXPCoreInterface ctx) {
		super.setContext(ctx);
		// Throws ClassCastException unless the context is an MxpActivity.
		this.ctx = (MxpActivity)ctx;
	}

	public void setMxpLinearLayout(LinearLayout mxpLinearLayout) {
		this.mxpLinearLayout = mxpLinearLayout;
	}

	public void setView(WebView webView) {
		super.setView((MXPCoreWebView)webView);
	}

	public void success(PluginResult message, String ref) {
		super.success(message, ref);
	}
}
