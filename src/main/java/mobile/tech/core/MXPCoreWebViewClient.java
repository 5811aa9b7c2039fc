package mobile.tech.core;

import android.webkit.WebViewClient;

/**
 * Base of the web view clients of the core: knows its web view.
 */
public class MXPCoreWebViewClient extends WebViewClient {

	protected MXPCoreWebView appView;

	public void setWebView(MXPCoreWebView view) {
		this.appView = view;
	}
}
