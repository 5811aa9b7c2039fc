package com.solvador.command.multiwebview.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.solvador.command.multiwebview.MMultiWebviewManager;
import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.solvador.testsupport.WebViewLoads;
import com.wellevel.hangou8prod.__Template__;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Service "BMultiWebview" from the app's start: web views opened over the main one ("MXPRoot"),
 * listed, hidden, shown and closed with the slide animations, and data passed between their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewLoads.class)
public class BMultiWebviewTest {

	private __Template__ app;
	private WebView root;

	@Before
	public void start() throws Exception {
		// the registry is static: drop the "MXPRoot" entries of apps started by earlier tests
		MMultiWebviewManager.getInstance().clear();
		app = AppBridge.start();
		root = app.appView;
		// AppBridge plays a page's events when the current view's last URL changes: let it see the
		// scripts loaded after the start page, so the same page in a new view counts as a change
		AppBridge.run(app, 100);
	}

	private WebView open(String id, String page, String direction) throws Exception {
		PageCalls.send(app, "BMultiWebview", "open", "o-" + id, "[{\"strUrl\":\"" + page + "\",\"uniqueId\":\"" + id
				+ "\",\"refresh\":false,\"customData\":{},\"clearCache\":false,\"clearSessionCache\":false,"
				+ "\"transitionDirection\":\"" + direction + "\",\"transitionDuration\":1}]");
		AppBridge.run(app, 1500);
		return MMultiWebviewManager.getInstance().containsId(id)
				? MMultiWebviewManager.getInstance().findById(id).getWebView() : null;
	}

	private static String event(String json) {
		return "javascript:Mxp.fireMessageEvent('multiWebview', " + json + ", false);";
	}

	private String list(String callbackId) throws Exception {
		return AppBridge.exec(app, "BMultiWebview", "getWebviewList", callbackId, "[]");
	}

	private static int count(List<String> urls, String part) {
		int n = 0;
		for (String url : urls) {
			n += url.contains(part) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void twoViewsAreListedAndPassData() throws Exception {
		WebView b = open("b", "index.html", "left");
		assertSame(b, app.appView);
		assertTrue(WebViewLoads.of(b).contains(event("{\"type\":\"loadStop\",\"uniqueId\":\"b\",\"strUrl\":\"index.html\"}")));
		// one page-load plugin for the new view too: its page gets the geolocation script once
		assertEquals(1, count(WebViewLoads.of(b), "mxpCore_geo"));
		WebView c = open("c", "index.html", "");
		assertEquals(AppBridge.success("l1", "[\"MXPRoot\",\"b\",\"c\"]"), list("l1"));

		// from c's page (now the current one) to b
		assertEquals(AppBridge.success("s1", "\"OK\""), AppBridge.exec(app, "BMultiWebview", "sendData", "s1", "[\"c\",\"b\",{\"x\":\"y\"}]"));
		assertTrue(WebViewLoads.of(b).contains(event("{\"type\":\"recvData\",\"from\":\"c\",\"to\":\"b\",\"data\":{\"x\":\"y\"}}")));
		PageCalls.send(app, "BMultiWebview", "sendDataAllWebview", "s2", "[\"c\",{\"n\":1}]");
		AppBridge.run(app, 100);
		String all = event("{\"type\":\"recvData\",\"from\":\"c\",\"data\":{\"n\":1}}");
		assertTrue(WebViewLoads.of(root).contains(all) && WebViewLoads.of(b).contains(all) && WebViewLoads.of(c).contains(all));
	}

	@Test
	public void hiddenShownAndClosedWithSlides() throws Exception {
		WebView b = open("b", "index.html", "right");
		PageCalls.send(app, "BMultiWebview", "hide", "h1", "[\"b\",\"left\",1]");
		AppBridge.run(app, 1500);
		assertEquals(View.GONE, b.getVisibility());
		assertSame(root, app.appView);

		PageCalls.send(app, "BMultiWebview", "show", "h2", "[\"b\",\"right\",1]");
		AppBridge.run(app, 1500);
		assertEquals(View.VISIBLE, b.getVisibility());
		assertSame(b, app.appView);

		PageCalls.send(app, "BMultiWebview", "close", "h3", "[\"b\",\"left\",1]");
		AppBridge.run(app, 1500);
		assertSame(root, app.appView);
		assertTrue(WebViewLoads.of(root).contains(event("{\"type\":\"exit\",\"uniqueId\":\"b\",\"strUrl\":\"index.html\"}")));
		assertEquals(AppBridge.success("l2", "[\"MXPRoot\"]"), list("l2"));
		assertTrue(AppBridge.exec(app, "BMultiWebview", "close", "h4", "[\"b\"]")
				.contains("{\"code\":200,\"message\":\"Web view not found\"}"));
	}

	@Test
	public void aPageThatDoesNotLoadGivesMalformedUrl() throws Exception {
		assertEquals(null, open("d", "missing.html", ""));
		assertTrue(WebViewLoads.of(root).contains("javascript:mxpCore.callbackError('o-d',{\"status\":9,"
				+ "\"message\":{\"code\":300,\"message\":\"Malformed URL\"},\"keepCallback\":false});"));
		assertEquals(AppBridge.success("l3", "[\"MXPRoot\"]"), list("l3"));
	}
}
