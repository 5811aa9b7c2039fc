package mobile.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;

import java.lang.reflect.Field;

import mobile.tech.core.api.Plugin;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's calls through the object the core web view exposes to JavaScript (and the prompt
 * bridge) reach the plugins of res/xml/plugins.xml and of runtime registration, and their results
 * come back into that web view as callback JavaScript. Runs on the core alone under a plain host
 * activity (the tests that start the app cover its MXPWebView / PluginManager path).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreBridgeTest {

	public static class Host extends MXPCoreActivity {
	}

	/** A legacy plugin: echoes args[0]; action "sync" runs on the caller's thread. */
	public static class Echo extends Plugin {
		@Override
		public PluginResult execute(String action, JSONArray args, String callbackId) {
			return new PluginResult(PluginResult.Status.OK,
					args.optString(0) + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
		}

		@Override
		public boolean isSynch(String action) {
			return "sync".equals(action);
		}
	}

	private Host host;
	private String last;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		host.init();
		host.addService("Echo", Echo.class.getName(), host.appView);
	}

	private String exec(String service, String action, String callbackId, String args) throws Exception {
		Field f = MXPCoreWebView.class.getDeclaredField("exposedJsApi");
		f.setAccessible(true);
		return ((ExposedJsApi) f.get(host.appView)).exec(service, action, callbackId, args);
	}

	/** Waits for the next callback the core loads into the web view. */
	private String loaded() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String url = shadowOf(host.appView).getLastLoadedUrl();
			if (url != null && !url.equals(last)) {
				return last = url;
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void execReachesRegisteredPluginsAndLoadsTheirCallbacks() throws Exception {
		// AccelListener (plugins.xml, MXPCorePlugin): Robolectric's device has no accelerometer.
		assertEquals("true", exec("AccelListener", "start", "acc1", "[]"));
		assertEquals("javascript:mxpCore.callbackError('acc1',{\"status\":9,\"message\":"
				+ "{\"code\":3,\"message\":\"No sensors found to register accelerometer listening to.\"},"
				+ "\"keepCallback\":true});", loaded());

		// legacy Plugin: isSynch runs it on the calling thread, otherwise on a worker thread
		exec("Echo", "sync", "e1", "[\"hi\"]");
		assertEquals("javascript:mxpCore.callbackSuccess('e1',{\"status\":1,\"message\":\"hi@main\","
				+ "\"keepCallback\":false});", loaded());
		exec("Echo", "async", "e2", "[\"ho\"]");
		assertEquals("javascript:mxpCore.callbackSuccess('e2',{\"status\":1,\"message\":\"ho@worker\","
				+ "\"keepCallback\":false});", loaded());
	}

	@Test
	public void unknownServiceAndUnknownActionAnswerWithErrors() throws Exception {
		assertEquals("false", exec("NoSuchService", "x", "n1", "[]"));
		assertTrue(loaded().startsWith("javascript:mxpCore.callbackError('n1',{\"status\":2,"));
		assertEquals("false", exec("AccelListener", "bogus", "n2", "[]"));
		assertTrue(loaded().startsWith("javascript:mxpCore.callbackError('n2',{\"status\":7,"));
	}

	@Test
	public void promptBridgeRunsTheCall() throws Exception {
		JsPromptResult result = new JsPromptResult(r -> { });
		boolean handled = new CoreChromeClient(host).onJsPrompt(host.appView, "file:///x", "[\"p\"]",
				"mxpcore:[\"Echo\",\"async\",\"p1\",false]", result);
		assertTrue(handled);
		assertEquals("true", result.getStringResult());
		assertEquals("javascript:mxpCore.callbackSuccess('p1',{\"status\":1,\"message\":\"p@main\","
				+ "\"keepCallback\":false});", loaded());

		// the same call from a frame of a URL the web view does not allow is cancelled unrun
		JsPromptResult refused = new JsPromptResult(r -> { });
		assertTrue(new CoreChromeClient(host).onJsPrompt(host.appView, "https://elsewhere.example/frame.html",
				"[\"p\"]", "mxpcore:[\"Echo\",\"sync\",\"p2\",false]", refused));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(last, shadowOf(host.appView).getLastLoadedUrl());
	}

	@Test
	public void aNewPageStartsWithTheBackButtonNotOverridden() throws Exception {
		exec("AppExposure", "overrideBackbutton", "b1", "[true]");
		loaded();
		shadowOf(host.appView).getWebViewClient().onPageStarted(host.appView, "file:///android_asset/www/next.html", null);
		assertFalse(host.appView.isBackButtonOverridden());
	}
}
