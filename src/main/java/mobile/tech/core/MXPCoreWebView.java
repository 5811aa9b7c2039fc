package mobile.tech.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import mobile.tech.core.api.MXPCoreInterface;
import mobile.tech.core.api.PluginManager;
import mobile.tech.core.api.PluginResult;

/**
 * The web view of the core: exposes {@link ExposedJsApi} to the page as
 * <code>mxpCoreBridge</code>, runs the page's plugin calls through {@link #pluginManager} and
 * loads their results into the page. The context must be an activity implementing
 * MXPCoreInterface.
 */
public class MXPCoreWebView extends WebView {

	/** The JavaScript name of {@link #exposedJsApi}. */
	static final String JS_API_NAME = "mxpCoreBridge";

	public PluginManager pluginManager;
	public MXPCoreWebViewClient appWebViewClient;

	/** Subclasses replace its pluginManager by reflection; keep the name and the declaring class. */
	private ExposedJsApi exposedJsApi;

	/** true while the page handles the back button itself; reset on every page start. */
	private boolean bound = false;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public MXPCoreWebView(Context context) {
		super(context);
		this.pluginManager = new PluginManager(this, (MXPCoreInterface) context);
		this.exposedJsApi = new ExposedJsApi(this.pluginManager);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this.exposedJsApi, JS_API_NAME);
	}

	public void setCoreWebViewClient(MXPCoreWebViewClient client) {
		this.appWebViewClient = client;
		setWebViewClient(client);
	}

	public void setCoreChromeClient(MXPCoreChromeClient client) {
		setWebChromeClient(client);
	}

	/**
	 * Loads the result's callback into the page (success callback for OK, error callback
	 * otherwise); a NO_RESULT result sends nothing. Any thread.
	 */
	public void sendPluginResult(PluginResult pluginResult, String callbackId) {
		if (pluginResult.getStatus() == PluginResult.Status.NO_RESULT.ordinal()) {
			return;
		}
		if (pluginResult.getStatus() == PluginResult.Status.OK.ordinal()) {
			sendJavascript(pluginResult.toSuccessCallbackString(callbackId));
		} else {
			sendJavascript(pluginResult.toErrorCallbackString(callbackId));
		}
	}

	/**
	 * Runs the statement in the page: loads "javascript:" + statement on the UI thread (posted, in
	 * call order). Any thread.
	 */
	public void sendJavascript(final String statement) {
		uiHandler.post(new Runnable() {
			public void run() {
				loadUrl("javascript:" + statement);
			}
		});
	}

	/**
	 * Whether the web view itself may load the URL; other URLs go to the system. The core allows
	 * local files only.
	 */
	public boolean isUrlAllowed(String url) {
		return url.startsWith("file://");
	}

	public boolean isBound() {
		return bound;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}

	public boolean isBackButtonOverridden() {
		return bound;
	}

	/**
	 * Back key: told to the page if it handles the back button, else back in the history.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bound) {
				sendJavascript("mxpCore.fireDocumentEvent('backbutton');");
				return true;
			}
			if (canGoBack()) {
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends the page and tells the plugins the web view is going.
	 */
	public void handleDestroy() {
		loadUrl("about:blank");
		pluginManager.onDestroy();
	}
}
