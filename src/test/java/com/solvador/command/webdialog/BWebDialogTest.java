/*
 * Tests the BWebDialog plugin end to end under Robolectric. Each test opens a dialog from the
 * launcher page through AppBridge.exec and builds the WebDialogActivity from the intent the
 * launcher started for a result. The tests then call the plugin again from the dialog's own web
 * view. The close test hands the dialog's result back to the launcher by hand, so the onClose
 * function named when opening is loaded into the launcher's web view. The header tests check the
 * title view's text and whether a scroll animation is set.
 */
package com.solvador.command.webdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.WebViewLoads;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Web dialogs opened from the app's page through the JS bridge; the test plays the host delivering results. */
@RunWith(RobolectricTestRunner.class)
public class BWebDialogTest {
	/**
	 * The tail of a success callback whose message is OK and whose callback is not kept. Tests
	 * compare whole callback strings as a prefix plus this tail.
	 */
	private static final String OK = "{\"status\":1,\"message\":\"OK\",\"keepCallback\":false});";
	/** Wider than the screen (Robolectric measures a character as one pixel, the screen is 320). */
	private static final String WIDE = "A title far too long for any screen, so the header scrolls it. ".repeat(6);
	private __Template__ app;
	/**
	 * Set by open() and used by the close test, which must hand the result back against this same
	 * intent.
	 */
	private ShadowActivity.IntentForResult started;

	@Before
	public void setUp() throws Exception {
		app = AppBridge.start();
	}

	/** The page opens the dialog with these options; returns the dialog activity the app started. */
	private WebDialogActivity open(String options) throws Exception {
		// The arguments are the page, the options object and the name of the JS function the
		// launcher calls on close. The success callback must arrive before the started activity is
		// read.
		assertEquals("javascript:mxpCore.callbackSuccess('open'," + OK,
				AppBridge.exec(app, "BWebDialog", "open", "open", "[\"index.html\"," + options + ",\"onClose\"]"));
		started = shadowOf(app).getNextStartedActivityForResult();
		return Robolectric.buildActivity(WebDialogActivity.class, started.intent).setup().get();
	}

	private static TextView title(WebDialogActivity dialog) {
		// This gives null when the dialog was opened without a header, which the no-header test
		// relies on.
		return (TextView) dialog.findViewById(WebDialogActivity.getTitleViewId());
	}

	@Test
	public void dialogShowsPageAndTitleTakesTitleAndReturnsCloseData() throws Exception {
		WebDialogActivity dialog = open("{\"headerTitleText\":\"Hello\",\"headerCloseButtonText\":\"Close\"}");
		assertEquals("file://" + new File(app.getFilesDir(), "www/index.html"), AppBridge.page(dialog));
		assertNotNull(shadowOf(dialog.appView).getLastLoadedUrl());
		assertEquals("Hello", title(dialog).getText().toString());

		// the dialog's page sets the title and reads it back
		assertEquals("javascript:mxpCore.callbackSuccess('t1'," + OK,
				AppBridge.exec(dialog, "BWebDialog", "setHeaderTitleProperties", "t1", "[{\"text\":\"Changed\"}]"));
		assertEquals("Changed", title(dialog).getText().toString());
		assertTrue(AppBridge.exec(dialog, "BWebDialog", "getHeaderTitleProperties", "t2", "[]")
				.contains("\"message\":{\"text\":\"Changed\",\"visible\":\"true\"}"));

		AppBridge.exec(dialog, "BWebDialog", "setCloseCallbackData", "t3", "[{\"a\":1}]");
		AppBridge.exec(dialog, "BWebDialog", "close", "t4", "[]");
		assertTrue(dialog.isFinishing());
		// Robolectric does not route the result by itself. The dialog's result code and data are
		// delivered to the launcher, and 50 ms of running lets it load onClose with the data set
		// earlier.
		shadowOf(app).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		AppBridge.run(app, 50);
		assertEquals("javascript:onClose({\"a\":1})", shadowOf(app.appView).getLastLoadedUrl());
	}

	@Test
	public void dialogWithoutHeaderTextOpensWithoutHeader() throws Exception {
		WebDialogActivity dialog = open("{}");
		assertNull(title(dialog));
		assertNotNull(shadowOf(dialog.appView).getLastLoadedUrl());
	}

	@Test
	public void openerWithoutHeaderAnswersTitleRequestWithError() throws Exception {
		open("{\"headerTitleText\":\"Hello\"}");
		// the opener's web view has id 100: it must not be taken for the title
		assertTrue(AppBridge.exec(app, "BWebDialog", "getHeaderTitleProperties", "g1", "[]")
				.startsWith("javascript:mxpCore.callbackError('g1',"));
	}

	@Test
	public void wideTitlesScrollLeftWhenNoDirectionIsGiven() throws Exception {
		WebDialogActivity dialog = open("{\"custom\":{\"headerTitle\":{\"text\":\"" + WIDE + "\"}}}");
		assertNotNull(title(dialog).getAnimation());
		title(dialog).clearAnimation();
		assertEquals("javascript:mxpCore.callbackSuccess('s1'," + OK, AppBridge.exec(dialog, "BWebDialog",
				"setHeaderTitleProperties", "s1", "[{\"text\":\"" + WIDE + " Again.\"}]"));
		assertNotNull(title(dialog).getAnimation());
	}

	@Test
	public void shortCustomTitleStopsTheScrollOfAWideHeaderText() throws Exception {
		// Both a wide header text and a short custom title are given: the custom text is shown and
		// no animation is set.
		WebDialogActivity dialog = open("{\"headerTitleText\":\"" + WIDE + "\",\"custom\":{\"headerTitle\":{\"text\":\"Short\"}}}");
		assertEquals("Short", title(dialog).getText().toString());
		assertNull(title(dialog).getAnimation());
	}

	@Test
	@Config(shadows = WebViewLoads.class)
	public void plainStringArgumentReachesTheDialogPageQuoted() throws Exception {
		WebDialogActivity dialog = open("{\"argument\":\"abc\"}");
		// page() steps the app once, so the dialog's page gets its started and finished events
		// before the loads are checked.
		AppBridge.page(dialog);
		assertTrue(WebViewLoads.of(dialog.appView).contains("javascript:Mxp.fireMessageEvent('webdialog', \"abc\", true);"));
	}
}
