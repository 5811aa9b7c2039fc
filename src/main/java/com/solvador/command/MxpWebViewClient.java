/*
 * Extends the core WebView client so that page-load events reach the application's plugin handler.
 * Start, finish and error events are forwarded, and finish also applies a profile. Link navigation
 * goes to the plugin handler before the core client decides whether to override it, and
 * visited-history updates are ignored.
 */
package com.solvador.command;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.solvador.MXPApplication;
import com.solvador.log.MxpLogger;
import com.solvador.log.profile.ProfileUtil;

import mobile.tech.core.MXPCoreWebView;
import mobile.tech.core.CoreWebViewClient;

public class MxpWebViewClient extends CoreWebViewClient {
	private MXPBaseActivity activity = null;
	@SuppressWarnings("unused")
	private MXPCoreWebView webView = null;
	
	public MxpWebViewClient(MXPBaseActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	public final void attachWebView(MXPCoreWebView view) {
		super.attachWebView(view);
	}
	
	/**
	 * The empty body means history updates never reach the core client.
	 */
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		MxpLogger.system("Engine : onLoadResource [ url = " + url + " ]");
		super.onLoadResource(view, url);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		// The profile is applied to every finished page except the blank placeholder.
		if (url.equals("about:blank") == false) {
			ProfileUtil.useProfile(view);
		}

		super.onPageFinished(view, url);
		
		MXPApplication.getPluginHandler(activity).onPageLoadingFinish( activity, view, url ); 
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		MXPApplication.getPluginHandler(activity).onPageLoadingStart( activity, view, url, favicon ); 
	}
	
	
	@Override
	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {	
		// The core client's error handling is not called; only the plugin handler sees the error.
		MXPApplication.getPluginHandler(activity).onPageLoadingError( activity, view, errorCode, description, failingUrl );
	}

	@Override
	/*
	 * Give the host application a chance to take over the control when a new
	 * url is about to be loaded in the current WebView.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Stays true when onPageLink returns false, which tells the WebView not to load the URL
		// itself.
		boolean preProcessRet = true;
		MXPWebView wv = null;

		//플러그인 전처리가 true 를 반환하면 플러그인 검사를 건너뛰고 부모 처리를 수행한다.
		if( MXPApplication.getPluginHandler(activity).onPageLink( activity, view, url ) == true ){
			wv = ((MXPWebView)view);
			
			// The view must be an MXPWebView. The plugin check is off only while the core client
			// decides, then restored.
			wv.setSkipPluginCheck( true );
			
			preProcessRet = super.shouldOverrideUrlLoading(view, url);
			
			wv.setSkipPluginCheck( false );
		}
		
		return preProcessRet;
	}
}
