package com.solvador.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvador.command.MXPBaseActivity;
import com.solvador.log.MxpLogger;
import com.solvador.util.PrefManager;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import mobile.tech.core.MXPCoreWebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the real app under Robolectric and calls its JS plugins as a page does. In a
 * {@code @RunWith(RobolectricTestRunner.class)} test:
 *
 * <pre>
 *   __Template__ app = AppBridge.start();   // MXPApplication + launcher; start page loaded
 *   String js = AppBridge.exec(app, "Service", "action", "cb1", "[\"arg\"]");
 *   // js: "javascript:mxpCore.callbackSuccess('cb1',{...});" (or callbackError), null if none in 10 s
 *   AppBridge.page(app);                     // URL of the last page (not javascript:) loaded
 *   AppBridge.run(app, 2000);                // lets the main looper and background threads run 2 s
 * </pre>
 *
 * While it waits it also plays the web engine (Robolectric has none): each page URL loaded into
 * the web view gets onPageStarted/onPageFinished, or onReceivedError when it is a missing
 * file:// page. Robolectric runs no JavaScript: callbacks are checked as text.
 *
 * Robolectric gives each test a new Application and data dir but keeps static fields, so start()
 * drops PrefManager's cached instance (it holds the first test's context and preferences); other
 * statics live on between tests as in one process.
 */
public final class AppBridge {

	private static final long STEP_MS = 10;
	private static final long TIMEOUT_MS = 10000;

	private static String lastUrl;
	private static String lastPage;
	private static ActivityController<__Template__> controller;

	private AppBridge() {
	}

	/** Builds and resumes the launcher activity and runs until it loads a page (at most 10 s). */
	public static __Template__ start() throws Exception {
		return start(null);
	}

	/** As start(), launched with the given intent (a tapped notification's, say). */
	public static __Template__ start(Intent intent) throws Exception {
		reset();
		lastUrl = null;
		lastPage = null;
		controller = Robolectric.buildActivity(__Template__.class, intent).setup();
		__Template__ app = controller.get();
		for (long t = 0; t < TIMEOUT_MS && lastPage == null; t += STEP_MS) {
			step(app);
		}
		return app;
	}

	/** Drops the singletons an earlier test's app left behind (done by start(); for a test that builds the activity itself). */
	public static void reset() throws Exception {
		Field prefs = PrefManager.class.getDeclaredField("instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		// likewise the logger singleton, bound to the first app that initialised it
		Field logger = MxpLogger.class.getDeclaredField("instance");
		logger.setAccessible(true);
		java.lang.reflect.Constructor<MxpLogger> newLogger = MxpLogger.class.getDeclaredConstructor();
		newLogger.setAccessible(true);
		logger.set(null, newLogger.newInstance());
	}

	/** Calls service.action through the web view's exposed JS object; returns the callback JS for callbackId. */
	public static String exec(MXPBaseActivity app, String service, String action, String callbackId, String jsonArgs)
			throws Exception {
		Field field = MXPCoreWebView.class.getDeclaredField("exposedJsApi");
		field.setAccessible(true);
		Object api = field.get(app.appView);
		api.getClass().getMethod("exec", String.class, String.class, String.class, String.class)
				.invoke(api, service, action, callbackId, jsonArgs);
		for (long t = 0; t < TIMEOUT_MS; t += STEP_MS) {
			step(app);
			if (lastUrl != null && lastUrl.startsWith("javascript:") && lastUrl.contains("('" + callbackId + "'")) {
				return lastUrl;
			}
		}
		return null;
	}

	/** The callback JS that exec returns for a success with the given JSON message and no kept callback. */
	public static String success(String callbackId, String message) {
		return "javascript:mxpCore.callbackSuccess('" + callbackId + "',{\"status\":1,\"message\":" + message
				+ ",\"keepCallback\":false});";
	}

	/** The last page URL (not javascript:) loaded into the app's web view. */
	public static String page(MXPBaseActivity app) {
		step(app);
		return lastPage;
	}

	/** Lets the app run for the given time (main looper, its clock, background threads). */
	public static void run(MXPBaseActivity app, long millis) {
		for (long t = 0; t < millis; t += STEP_MS) {
			step(app);
		}
	}

	/** Ends the app that start() started, as the system does when the user leaves it (pause, stop, destroy). */
	public static void finish() {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean exists(MXPBaseActivity app, String path) {
		if (!path.startsWith("/android_asset/")) {
			return new File(path).isFile();
		}
		try {
			app.getAssets().open(path.substring("/android_asset/".length())).close();
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private static void step(MXPBaseActivity app) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		WebView view = app.appView;
		String url = view == null ? null : shadowOf(view).getLastLoadedUrl();
		if (url != null && !url.equals(lastUrl)) {
			lastUrl = url;
			if (!url.startsWith("javascript:") && !url.equals("about:blank")) {
				lastPage = url;
				WebViewClient client = shadowOf(view).getWebViewClient();
				if (url.startsWith("file://") && !exists(app, url.substring("file://".length()))) {
					client.onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND", url);
				} else {
					client.onPageStarted(view, url, null);
					client.onPageFinished(view, url);
				}
			}
		}
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
