package com.solvador.mam;

import android.webkit.WebView;

/**
 * Stand-in for the MAM SDK's page side (see MAMManager): keeps the web view that made the last
 * MAM request and hands it the answers as JavaScript.
 */
public class MAMPlugin {

	private static MAMPlugin instance = null;

	private WebView webview;

	public static synchronized MAMPlugin getInstance() {
		if (instance == null) {
			instance = new MAMPlugin();
		}
		return instance;
	}

	public void setWebview(WebView webview) {
		this.webview = webview;
	}

	void answer(String script) {
		if (webview != null) {
			webview.loadUrl("javascript:" + script);
		}
	}
}
