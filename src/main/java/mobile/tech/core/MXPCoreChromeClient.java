package mobile.tech.core;

import android.webkit.WebChromeClient;

/**
 * Base of the chrome clients of the core: knows its web view.
 */
public class MXPCoreChromeClient extends WebChromeClient {

	protected MXPCoreWebView appView;

	public void setWebView(MXPCoreWebView view) {
		this.appView = view;
	}
}
