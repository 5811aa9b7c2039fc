/*
 * Handles web view events for the activity: link clicks, creation of the web views, and the start,
 * finish and failure of page loads. onPageLink handles three URL kinds itself and returns false
 * for them, and true for any other URL. When a page finishes, it starts cookie sync, runs the
 * delegator's dynamic script, removes the splash image and points navigator.geolocation at the
 * mxpCore geolocation module. On a load error it shows a stub page that either goes back in
 * history or redirects to a configured error page.
 */
package com.solvador.command.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevel.mxp.module.comm.socket.message.AppIntentLauncher;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MXPWebView;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.MxpCookieDelegator;
import com.solvador.command.file.FileUtils;
import com.solvador.log.LogUtil;
import com.solvador.log.MxpLogger;
import com.solvador.nativeapi.webview.MXPWebViewPlugin;

/**
 * For web aplication plugins
 */
public final class PageLoadPlugin extends MXPWebViewPlugin {

	public PageLoadPlugin() {
		
	}
	
	@Override
	public final boolean onPageLink(MXPBaseActivity activity, WebView view, String url) {
		// Starts true so that unmatched URLs return true; each handled branch below sets it to
		// false.
		boolean goAhead = true;
		
		if(url.startsWith("file://") && url.endsWith(".apk")) {
			MxpLogger.system("Detected Android Package Binary : " + url);
			
			try {  
				// load apk file to execute install pop up
				Intent intent = new Intent(Intent.ACTION_VIEW);    
				intent.setDataAndType(Uri.parse(url), FileUtils.getMimeType(url)); 				
				activity.startActivity(intent);
			}catch (android.content.ActivityNotFoundException ex) {
				MxpLogger.system("Error loading url " + url + ":" + ex.toString());
			}
			
			// false is returned whether or not an activity could open the package.
			goAhead = false;
		}else if(url.startsWith("inner:")){
			// For inner:menu/main.html the prefix is cut off and menu/main.html goes through
			// changePagePath before the activity loads it.
			activity.loadUrl(MxpBaseProperties.changePagePath(url.substring("inner:".length())));
			
			goAhead = false;
		}else if(url.startsWith("sms:")){
			try {
				// sms: URIs open with ACTION_SENDTO; if no app can take them, the failure is only
				// logged.
				activity.startActivity(new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url)));
			}
			catch (android.content.ActivityNotFoundException e) {
				MxpLogger.system("Error sending email " + url + ": " + e.toString());
			}
			
			goAhead = false;
		}
		
		return goAhead;
	}

	@Override
	public final boolean onWebViewCreate(MXPBaseActivity activity, WebView[] views, WebViewClient[] clients, WebChromeClient[] chromeClients) {
		MxpCookieDelegator delegator = (MxpCookieDelegator)activity.getMxpBaseDelegator();
		
		// Each view in turn becomes the current app view before delegator.init(), so init runs
		// once per view and the last view stays current after the loop.
		for(int i=0;i<views.length; i++) {
			activity.setCurrentAppView((MXPWebView)views[i]);
			delegator.init();
		}

		return true;
	}

	@Override
	public final boolean onPageLoadingStart(MXPBaseActivity activity, WebView view, String url, Bitmap favicon) {
		MxpLogger.system("Engine : onPageStarted [ url = " + url + " ]");
		activity.getMxpBaseDelegator().setBounds(false);
		
		return true;
	}

	@Override
	public final boolean onPageLoadingFinish(MXPBaseActivity activity, WebView view, String url) {
		MxpCookieDelegator delegator = (MxpCookieDelegator)activity.getMxpBaseDelegator();
		MxpLogger.system("Engine : onPageFinished [ url = " + url + " ]");

		// A finished about:blank skips log-property setup and app-intent dispatch, but the sync,
		// script, splash and geolocation steps below run for every finished URL.
		if(!url.equals("about:blank")) {	
			LogUtil.setLogProperties(view);
			AppIntentLauncher.dispatchAppIntent(activity, view);
		}
		
		// Start sync()
		MxpCookieDelegator.startCookieSync();	
		
		delegator.executeDynamicJavaScript();
		
		// Remove splash image after inline page is loaded.
		delegator.removeSplashImage();
		
		// Add JS API ( navigator.geolocation.getCurrentPosition ... )
		String addFunction = "javascript:var mxpCore_geo = mxpCore.require('mxpCore/plugin/geolocation');" +
							 "navigator.geolocation.getCurrentPosition = mxpCore_geo.getCurrentPosition;" +
							 "navigator.geolocation.watchPosition = mxpCore_geo.watchPosition;" +
							 "navigator.geolocation.clearWatch = mxpCore_geo.clearWatch;";
		
		// A javascript: URL runs in the current page and replaces navigator.geolocation's three
		// functions with the module's versions; the page must already define mxpCore.
		view.loadUrl(addFunction);
		
		return true;
	}

	@Override
	public final boolean onPageLoadingError(MXPBaseActivity activity, WebView view, int errorCode, String description, String failingUrl) {
		MxpCookieDelegator delegator = (MxpCookieDelegator)activity.getMxpBaseDelegator();
		MxpLogger.system("onReceivedError: Error code=" + errorCode + " Description=" + description + " URL=" + failingUrl);
		
		// Loading is stopped and the view cleared before a stub page takes the place of the failed
		// content.
		view.stopLoading();
		view.clearView();
		
		MxpLogger.system("onReceivedError: Error code=" + errorCode + " Description=" + description + " URL=" + failingUrl);
		
		MXPBaseActivity mxpActivity = delegator.getMxpActivity();
		
		mxpActivity.spinnerStop();
		// The configured error page path is checked again and stored back into the shared
		// property; an empty result selects the history.back() stub.
		MxpBaseProperties.errorPage = mxpActivity.getMxpBaseDelegator().checkPageExist(MxpBaseProperties.errorPage);
		
		if ("".equals(MxpBaseProperties.errorPage)) {
			// The stub uses failingUrl as both base and history URL, and its onload goes back one
			// history entry; the activity is also told about the error.
			view.loadDataWithBaseURL(failingUrl, "<html><head><script type='text/javascript' charset='utf-8'> function loadFinish() {history.back();} </script></head><body onload='javascript:loadFinish();'></body></html>", "text/html", "utf-8", failingUrl);
			mxpActivity.onReceivedError(errorCode, description, failingUrl);
		} else {
			// With an error page set, the stub's onload calls location.replace, so the stub's
			// history entry is replaced rather than a new one added.
			view.loadDataWithBaseURL(failingUrl, "<html><head><script type='text/javascript' charset='utf-8'> function loadFinish() {location.replace('" + MxpBaseProperties.errorPage + "')} </script></head><body onload='javascript:loadFinish();'></body></html>", "text/html", "utf-8", failingUrl);
		}

		return true;
	}
}
