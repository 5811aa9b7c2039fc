/*
 * Starts the app with AppBridge.start, then either replays WebViewClient callbacks directly or
 * calls BLoadingHandler through AppBridge.exec. Each result is read from the latest popup window
 * and the activity window's attributes. While the popup shows, the window carries
 * FLAG_NOT_TOUCHABLE and a lowered alpha; finishing the page must bring back flag 0 and alpha 1.
 * Values that setProperties accepts are read back by getProperties and shape the next popup, while
 * refused ones leave the stored values as they were.
 */
package com.solvador.command.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvador.command.MxpBaseProperties;
import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * hybridapp.xml enables the plugin "loading" (frames mxploadingimage_1..3, opacity 0.6): LoadingPlugin
 * shows its popup while a page loads and takes it away when the page finishes; BLoadingHandler
 * changes and reads that popup's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	/**
	 * Used as a mask, so the checks look at this one flag and ignore the window's other flags.
	 */
	private static final int NOT_TOUCHABLE = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

	@After
	public void tearDown() {
		// This static field outlives the test's app, so it is reset here.
		LoadingPopup.keyHandlerEnabled = false; // a loading text set through the bridge turns it on
	}

	/** Plays a page load as the web engine does, stopping between start and finish; returns the popup. */
	private static PopupWindow startLoading(__Template__ app, String url) {
		// The favicon argument is null; only the URL is given.
		shadowOf(app.appView).getWebViewClient().onPageStarted(app.appView, url, null);
		// Runs the tasks that were queued so that the popup is actually shown before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void thePopupShowsWhileAPageLoadsAndGoesAwayWhenItFinishes() throws Exception {
		__Template__ app = AppBridge.start();
		// The start page has already finished loading, so the flag is clear before any load is
		// replayed.
		assertEquals(0, app.getWindow().getAttributes().flags & NOT_TOUCHABLE); // start page done

		String url = AppBridge.page(app);
		PopupWindow popup = startLoading(app, url);
		assertTrue(popup.isShowing());
		AnimationDrawable frames = (AnimationDrawable) ((LinearLayout) popup.getContentView()).getChildAt(0).getBackground();
		assertEquals(3, frames.getNumberOfFrames());
		assertEquals(150, frames.getDuration(0));
		assertEquals(NOT_TOUCHABLE, app.getWindow().getAttributes().flags & NOT_TOUCHABLE);
		assertEquals(0.4f, app.getWindow().getAttributes().alpha, 0.001f);

		shadowOf(app.appView).getWebViewClient().onPageFinished(app.appView, url);
		assertFalse(popup.isShowing());
		assertEquals(0, app.getWindow().getAttributes().flags & NOT_TOUCHABLE);
		assertEquals(1f, app.getWindow().getAttributes().alpha, 0.001f);
	}

	@Test
	public void anSmsLinkStartsAnotherAppAndLeavesTheWindowUsable() throws Exception {
		__Template__ app = AppBridge.start();
		WebViewClient client = shadowOf(app.appView).getWebViewClient();
		// Returning true means the app handles the sms: URL itself by starting an ACTION_SENDTO
		// activity, so no page load begins and no popup appears.
		assertTrue(client.shouldOverrideUrlLoading(app.appView, "sms:5550100"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(0, app.getWindow().getAttributes().flags & NOT_TOUCHABLE);
		assertEquals(1f, app.getWindow().getAttributes().alpha, 0.001f);
		assertNull(shadowOf(app.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void setPropertiesChangesWhatGetPropertiesReadsAndTheNextPopup() throws Exception {
		__Template__ app = AppBridge.start();
		// The images are given as 3 then 1; getProperties joins them with commas in that same
		// order. The interval string "300" reads back as the number 300, while opacity stays the
		// string "0.2".
		String set = AppBridge.exec(app, "BLoadingHandler", "setProperties", "s1", "[{\"images\":[\"mxploadingimage_3\","
				+ "\"mxploadingimage_1\"],\"animationInterval\":\"300\",\"text\":\"Wait\",\"opacity\":\"0.2\"}]");
		assertTrue(set, set.startsWith("javascript:mxpCore.callbackSuccess('s1',"));
		String get = AppBridge.exec(app, "BLoadingHandler", "getProperties", "g1", "[]");
		assertTrue(get, get.contains("\"images\":\"mxploadingimage_3,mxploadingimage_1\""));
		assertTrue(get, get.contains("\"animationInterval\":300") && get.contains("\"text\":\"Wait\""));
		assertTrue(get, get.contains("\"visible\":true") && get.contains("\"opacity\":\"0.2\""));

		PopupWindow popup = startLoading(app, AppBridge.page(app));
		LinearLayout content = (LinearLayout) popup.getContentView();
		AnimationDrawable frames = (AnimationDrawable) content.getChildAt(0).getBackground();
		assertEquals(2, frames.getNumberOfFrames());
		// Each frame gets the interval, so frame index 1 also lasts 300 ms.
		assertEquals(300, frames.getDuration(1));
		assertEquals("Wait", ((TextView) content.getChildAt(1)).getText().toString());
		assertEquals(0.8f, app.getWindow().getAttributes().alpha, 0.001f);
		shadowOf(app.appView).getWebViewClient().onPageFinished(app.appView, AppBridge.page(app));
		assertFalse(popup.isShowing());
	}

	@Test
	public void anImageWithoutADrawableOrAnOpacityAboveOneIsRefused() throws Exception {
		__Template__ app = AppBridge.start();
		String js = AppBridge.exec(app, "BLoadingHandler", "setProperties", "e1", "[{\"images\":[\"nosuchimage\"]}]");
		// An image name without a drawable is refused with code 3.
		assertTrue(js, js.startsWith("javascript:mxpCore.callbackError('e1',") && js.contains("\"code\":3"));
		js = AppBridge.exec(app, "BLoadingHandler", "setProperties", "e2", "[{\"images\":[\"mxploadingimage_2\"],\"opacity\":\"1.5\"}]");
		assertTrue(js, js.contains("\"code\":2") && js.contains("Invalid paramter"));
		js = AppBridge.exec(app, "BLoadingHandler", "getProperties", "e3", "[]");
		// The images from call e2 are stored even though e2 failed on its opacity, while the
		// opacity keeps the configured 0.6.
		assertTrue(js, js.contains("\"images\":\"mxploadingimage_2\"") && js.contains("\"opacity\":\"0.6\""));
		js = AppBridge.exec(app, "BLoadingHandler", "noSuchAction", "e4", "[]");
		// An unknown action answers code 1.
		assertTrue(js, js.startsWith("javascript:mxpCore.callbackError('e4',") && js.contains("\"code\":1"));
	}

	@Test
	public void anIntervalBeyondAnIntOrAListWithAMissingImageIsRefusedAndNotStored() throws Exception {
		__Template__ app = AppBridge.start();
		// 99999999999 is above Integer.MAX_VALUE (2147483647), so it is refused with code 2.
		String js = AppBridge.exec(app, "BLoadingHandler", "setProperties", "r1", "[{\"animationInterval\":\"99999999999\"}]");
		assertTrue(js, js != null && js.startsWith("javascript:mxpCore.callbackError('r1',") && js.contains("\"code\":2"));
		js = AppBridge.exec(app, "BLoadingHandler", "setProperties", "r2", "[{\"images\":[\"mxploadingimage_3\",\"nosuchimage\"]}]");
		assertTrue(js, js.startsWith("javascript:mxpCore.callbackError('r2',") && js.contains("\"code\":3"));
		js = AppBridge.exec(app, "BLoadingHandler", "getProperties", "r3", "[]");
		// The list with one missing image is refused as a whole, so the three configured images
		// remain.
		assertTrue(js, js.contains("\"images\":\"mxploadingimage_1,mxploadingimage_2,mxploadingimage_3\""));
	}

	@Test
	public void aConfiguredImageWithoutADrawableLeavesTheWindowUndimmed() throws Exception {
		__Template__ app = AppBridge.start();
		// as hybridapp.xml's loading images name it (the configured names are not checked)
		MxpBaseProperties.loadingImages = "nosuchimage";
		String url = AppBridge.page(app);
		assertNull(startLoading(app, url)); // no popup can be built
		shadowOf(app.appView).getWebViewClient().onPageFinished(app.appView, url);
		// With no popup shown, finishing the page leaves alpha at 1.
		assertEquals(1f, app.getWindow().getAttributes().alpha, 0.001f);
	}
}
