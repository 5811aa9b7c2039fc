/*
 * Shows a cancelable progress-bar dialog while the webview loads a page, and dismisses it when
 * loading finishes or fails; the create and link hooks do nothing but return true. Every dialog
 * change is posted with runOnUiThread. The finish and error hooks dismiss mDialog without a null
 * check, so they rely on onPageLoadingStart having created it first.
 */
package com.wellevel.mobile.bridge;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellevel.hangou8prod.R;
import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.webview.MXPWebViewPluginIF;

public class WebviewPlugin implements MXPWebViewPluginIF{
	
	/**
	 * Set only on the UI thread in onPageLoadingStart, and holds the one dialog currently shown.
	 */
	Dialog mDialog;
	
	@Override
	public boolean onWebViewCreate(MXPBaseActivity container, WebView[] wv, WebViewClient[] client, WebChromeClient[] chromeClient){
		
		return true;
	}
	
	@Override
	public boolean onPageLink(MXPBaseActivity container, WebView wv, String link)
	{
		return true;
	}
	
	@Override
	public boolean onPageLoadingFinish(final MXPBaseActivity mxp, WebView webView, String url)
	{
		try
		{
			mxp.runOnUiThread(new Runnable() { 
			    public void run() {
					mDialog.dismiss();
			    } 
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public boolean onPageLoadingError(final MXPBaseActivity container, WebView webView, int errorCode, String description, String failingUrl)
	{

		try
		{
			container.runOnUiThread(new Runnable() { 
			    public void run() {
					mDialog.dismiss();
			    } 
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public boolean onPageLoadingStart(final MXPBaseActivity mxp, WebView webview, String url, Bitmap bitmap)
	{
		try
		{
			mxp.runOnUiThread(new Runnable() { 
			    public void run() {
					// A new page can start while an earlier dialog is still up, so the old one is
					// dismissed before it is replaced.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					mDialog = new Dialog(mxp, R.style.MyDialog);
					mDialog.setCancelable(true);
					ProgressBar pb = new ProgressBar(mxp);			
					mDialog.addContentView(pb, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					mDialog.show();
			    } 
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

}
