/*
 * Checks the URL whitelist through CoreWebViewClient.shouldOverrideUrlLoading. False means the URL
 * loads in the app's web view; true means it is handed to the system as an ACTION_VIEW activity.
 * The last test swaps the singleton UrlWhitelist for one built from a wildcard entry, then
 * restores both the property and the instance.
 */
package com.solvador.command.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvador.command.MxpBaseProperties;
import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import mobile.tech.core.CoreWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The whitelist of hybridapp.xml (engine webview whiteList: 127.0.0.1): the core's link check asks
 * the app's web view (MXPWebView.isUrlAllowed); a listed host loads in the web view, another goes to
 * the system.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlWhitelistTest {

	@Test
	public void aUrlOffTheWhitelistIsNotLoaded() throws Exception {
		__Template__ app = AppBridge.start();
		CoreWebViewClient client = new CoreWebViewClient(app);
		// The listed host loads in place, port and path notwithstanding.
		assertFalse(client.shouldOverrideUrlLoading(app.appView, "http://127.0.0.1:18080/news.html"));
		assertTrue(client.shouldOverrideUrlLoading(app.appView, "http://example.org/news.html"));
		// The refused URL leaves as a VIEW intent carrying the same URL.
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("http://example.org/news.html", sent.getDataString());
	}

	@Test
	public void aHostThatOnlyBeginsWithTheListedHostIsNotLoaded() throws Exception {
		__Template__ app = AppBridge.start();
		// The match is on the whole host, so a longer host that only starts with the listed one is
		// refused.
		assertTrue(new CoreWebViewClient(app).shouldOverrideUrlLoading(app.appView, "http://127.0.0.1.evil.example/x"));
	}

	@Test
	public void aWildcardEntryMatchesSubdomainsButNotThePath() throws Exception {
		__Template__ app = AppBridge.start();
		UrlWhitelist built = UrlWhitelist.getInstance();
		// The configured list and the built instance are saved so the finally block can put both
		// back for later tests.
		String listed = MxpBaseProperties.urlWhiteList;
		// the whitelist as built at first use from a configured entry "*.example.com"
		MxpBaseProperties.urlWhiteList = "*.example.com";
		// A fresh instance rebuilds from the changed property, since the singleton reads the list
		// only when it is built.
		ReflectionHelpers.setStaticField(UrlWhitelist.class, "INSTANCE", ReflectionHelpers.callConstructor(UrlWhitelist.class));
		try {
			CoreWebViewClient client = new CoreWebViewClient(app);
			// The wildcard covers a subdomain, and the port does not matter.
			assertFalse(client.shouldOverrideUrlLoading(app.appView, "http://a.example.com:8080/p"));
			// The domain appearing in the path is not enough: only the host is matched.
			assertTrue(client.shouldOverrideUrlLoading(app.appView, "http://evil.org/x.example.com"));
		} finally {
			MxpBaseProperties.urlWhiteList = listed;
			ReflectionHelpers.setStaticField(UrlWhitelist.class, "INSTANCE", built);
		}
	}
}
