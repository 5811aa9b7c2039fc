package mobile.tech.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import mobile.tech.core.api.MXPCoreInterface;
import mobile.tech.core.api.MXPCorePlugin;

/**
 * The activity that hosts the core web view. onCreate only makes and shows {@link #root}; the web
 * view comes with {@link #init()} and the page with {@link #loadUrl(String)}, both called by the
 * app. Life-cycle events go to the web view's plugin manager; activity results to
 * {@link #activityResultCallback}.
 */
public class MXPCoreActivity extends Activity implements MXPCoreInterface {

	public MXPCoreWebView appView;
	protected LinearLayout root;
	/** The plugin that receives the next activity result. */
	protected MXPCorePlugin activityResultCallback = null;
	/** Passed to the plugins' onPause/onResume; false while an activity started for a plugin runs. */
	protected boolean keepRunning = true;
	/** keepRunning to restore when the activity started for a plugin returns. */
	protected boolean activityResultKeepRunning;
	/** true: loadUrl loads nothing. */
	protected boolean cancelLoadUrl = false;
	/** A loading spinner shown by the app, if any; spinnerStop dismisses it. */
	protected ProgressDialog spinnerDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	/**
	 * Makes the web view with the core's clients and puts it in root.
	 */
	public void init() {
		init(new MXPCoreWebView(this), new CoreWebViewClient(this), new CoreChromeClient(this));
	}

	public void init(MXPCoreWebView webView, MXPCoreWebViewClient webViewClient, MXPCoreChromeClient webChromeClient) {
		this.appView = webView;
		this.appView.setId(100);
		this.appView.setCoreWebViewClient(webViewClient);
		this.appView.setCoreChromeClient(webChromeClient);
		webViewClient.setWebView(this.appView);
		webChromeClient.setWebView(this.appView);
		this.appView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		root.addView(this.appView);
		this.cancelLoadUrl = false;
	}

	/**
	 * Loads the URL into the web view, making the web view first if there is none.
	 */
	public void loadUrl(String url) {
		if (cancelLoadUrl) {
			return;
		}
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	/**
	 * Loads the URL after time milliseconds.
	 */
	public void loadUrl(final String url, int time) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				loadUrl(url);
			}
		}, time);
	}

	public void sendJavascript(String statement) {
		appView.sendJavascript(statement);
	}

	public void clearHistory() {
		appView.clearHistory();
	}

	public void spinnerStop() {
		if (spinnerDialog != null && spinnerDialog.isShowing()) {
			spinnerDialog.dismiss();
			spinnerDialog = null;
		}
	}

	/**
	 * Shows an alert with one button; exit: the button ends the activity.
	 */
	public void displayError(final String title, final String message, final String button, final boolean exit) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(MXPCoreActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (exit) {
									endActivity();
								}
							}
						})
						.show();
			}
		});
	}

	public void endActivity() {
		finish();
	}

	/**
	 * A page failed to load.
	 */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		displayError("Application Error", description + " (" + failingUrl + ")", "OK", true);
	}

	/**
	 * Registers a service in the web view's plugin manager.
	 */
	public void addService(String service, String className, MXPCoreWebView webView) {
		webView.pluginManager.addService(service, className);
	}

	public void setActivityResultCallback(MXPCorePlugin plugin) {
		this.activityResultCallback = plugin;
	}

	public void startActivityForResult(MXPCorePlugin plugin, Intent intent, int requestCode) {
		this.activityResultCallback = plugin;
		this.activityResultKeepRunning = this.keepRunning;
		if (plugin != null) {
			this.keepRunning = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		MXPCorePlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (appView != null) {
			appView.pluginManager.onPause(keepRunning);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (activityResultKeepRunning) {
			keepRunning = true;
			activityResultKeepRunning = false;
		}
		if (appView != null) {
			appView.pluginManager.onResume(keepRunning);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (appView != null) {
			appView.pluginManager.onNewIntent(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (appView != null) {
			appView.handleDestroy();
		}
	}

	public Context getContext() {
		return this;
	}

	public Activity getActivity() {
		return this;
	}
}
