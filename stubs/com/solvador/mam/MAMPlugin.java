package com.solvador.mam;

import android.webkit.WebView;

/**
 * Stand-in for the MAM SDK's page side (see MAMManager): keeps the web view that made the last
 * MAM request.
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
}
