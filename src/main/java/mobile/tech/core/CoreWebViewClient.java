package mobile.tech.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import mobile.tech.core.api.MXPCoreInterface;

/**
 * The core's web view client: lets plugins take links, keeps allowed URLs in the web view and
 * hands the others to the system; resets the back button and the plugins when a page starts.
 */
public class CoreWebViewClient extends MXPCoreWebViewClient {

	protected MXPCoreInterface mxpCore;

	public CoreWebViewClient(MXPCoreInterface mxpCore) {
		this.mxpCore = mxpCore;
	}

	public void attachWebView(MXPCoreWebView view) {
		setWebView(view);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		MXPCoreWebView webView = (MXPCoreWebView) view;
		if (webView.pluginManager.onOverrideUrlLoading(url)) {
			return true;
		}
		if (webView.isUrlAllowed(url)) {
			return false;
		}
		try {
			mxpCore.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		((MXPCoreWebView) view).setBound(false);
		((MXPCoreWebView) view).pluginManager.onReset();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (mxpCore instanceof MXPCoreActivity) {
			((MXPCoreActivity) mxpCore).onReceivedError(errorCode, description, failingUrl);
		}
	}
}
