/*
 * Subclasses override only the dialogs or bridge calls they handle. Returning true, as every
 * default hook here does, means the plugin did not take the call.
 */
package com.solvador.nativeapi.webview;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePlugin;

/**
 * Default hybrid engine plugin: every hook does nothing and returns true.
 */
public class MXPHybridEnginePlugin extends MXPNativePlugin implements MXPHybridEnginePluginIF {
	/**
	 * result is the dialog's JsResult. Whoever handles the alert must confirm or cancel it.
	 */
	public boolean onAlertExecute(MXPBaseActivity activity, WebView view, String url, String message, JsResult result) { return true; }
	public boolean onConfirmExecute(MXPBaseActivity activity, WebView view, String url, String message, JsResult result) { return true; }
	public boolean onPromptExecute(MXPBaseActivity activity, WebView view, String url, String message, String defaultValue, JsPromptResult result) { return true; }
	/**
	 * service and action name the bridge call, and jsonArgs holds its arguments as JSON text.
	 */
	public boolean onBridgeExecute(MXPBaseActivity activity, WebView view, String service, String action, String callbackId, String jsonArgs) { return true; }
}
