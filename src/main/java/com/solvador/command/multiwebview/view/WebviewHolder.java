/*
 * Keeps together a webview, the config it was opened with, an optional icon and a callback
 * reference; the view and config are set at construction, while the icon and callbackRef stay null
 * until their setters run.
 */
package com.solvador.command.multiwebview.view;

import android.graphics.drawable.Drawable;

import com.solvador.command.MXPWebView;

public class WebviewHolder
{
	private MXPWebView webView = null;
	private WebviewConfig config = null;
	private Drawable icon = null;
	private CallbackRef callbackRef = null;

	public final Drawable getIcon() {
		return icon;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final MXPWebView getWebView() {
		return webView;
	}

	public final CallbackRef getCallbackRef() {
		return callbackRef;
	}

	public final void setCallbackRef(CallbackRef callbackRef) {
		this.callbackRef = callbackRef;
	}

	public final WebviewConfig getConfig() {
		return config;
	}

	public WebviewHolder(WebviewConfig config, MXPWebView view)
	{
		this.config = config;
		this.webView = view;
	}
}
