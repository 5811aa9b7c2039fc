/*
 * Web view plugin whose callbacks, covering creation, page start, finish, error and link, ignore
 * their arguments and return true. The creation hook receives arrays for the view and its clients,
 * and this default leaves them untouched.
 */
package com.solvador.nativeapi.webview;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePlugin;

public class MXPWebViewPlugin extends MXPNativePlugin implements MXPWebViewPluginIF {

	public boolean onWebViewCreate(MXPBaseActivity mxp, WebView[] wv, WebViewClient[] wvc, WebChromeClient[] wcc) { return true; }
	public boolean onPageLoadingStart(MXPBaseActivity mxp, WebView view, String url, Bitmap favicon) { return true; }
	public boolean onPageLoadingFinish(MXPBaseActivity mxp, WebView view, String url) { return true; }
	public boolean onPageLoadingError(MXPBaseActivity mxp, WebView view, int errorCode, String description, String failingUrl) { return true; }
	public boolean onPageLink(MXPBaseActivity mxp, WebView view, String url) {return true; }
}
