package com.solvador.testsupport;

import static org.robolectric.Shadows.shadowOf;

import com.solvador.command.MXPBaseActivity;

import java.lang.reflect.Field;

import mobile.tech.core.MXPCoreWebView;

/**
 * For calls whose answer waits on the user or the device (dialogs, sensors, connection changes),
 * beside {@link AppBridge#exec}, which waits for the answer at once: {@link #send} makes the call
 * as a page does and returns; {@link #await} lets the app run until a callback for the id is loaded.
 */
public final class PageCalls {

	private PageCalls() {
	}

	/** Calls service.action through the web view's exposed JS object; returns what exec returns. */
	public static String send(MXPBaseActivity app, String service, String action, String callbackId, String jsonArgs)
			throws Exception {
		Field field = MXPCoreWebView.class.getDeclaredField("exposedJsApi");
		field.setAccessible(true);
		Object api = field.get(app.appView);
		return (String) api.getClass().getMethod("exec", String.class, String.class, String.class, String.class)
				.invoke(api, service, action, callbackId, jsonArgs);
	}

	/** The next callback JS for callbackId loaded after this call, or null within 5 s. */
	public static String await(MXPBaseActivity app, String callbackId) {
		String before = shadowOf(app.appView).getLastLoadedUrl();
		for (int i = 0; i < 500; i++) {
			AppBridge.run(app, 10);
			String url = shadowOf(app.appView).getLastLoadedUrl();
			// a new load is a new String, even with the same text
			if (url != null && url != before && url.contains("('" + callbackId + "'")) {
				return url;
			}
		}
		return null;
	}
}
