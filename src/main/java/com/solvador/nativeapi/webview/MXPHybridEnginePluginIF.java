/*
 * Hooks for the web view's JavaScript alert, confirm and prompt dialogs, plus the native bridge
 * call.
 */
package com.solvador.nativeapi.webview;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePluginIF;

/**
 * JavaScript dialog and bridge hooks. Returning false means the plugin took the call.
 */
public interface MXPHybridEnginePluginIF extends MXPNativePluginIF {
	public boolean onAlertExecute(MXPBaseActivity activity, WebView view, String url, String message, JsResult result);
	public boolean onConfirmExecute(MXPBaseActivity activity, WebView view, String url, String message, JsResult result);
	/**
	 * defaultValue is the prompt's preset text. The user's answer goes back through result.
	 */
	public boolean onPromptExecute(MXPBaseActivity activity, WebView view, String url, String message, String defaultValue, JsPromptResult result);
	/**
	 * callbackId identifies the call the answer belongs to.
	 */
	public boolean onBridgeExecute(MXPBaseActivity activity, WebView view, String service, String action, String callbackId, String jsonArgs);
}
