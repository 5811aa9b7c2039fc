/*
 * Starts the app and drives the AppExposure service through AppBridge.exec, which returns the
 * callback JavaScript that each call produces. One test registers a plugin class under a new
 * service name at run time and then calls it. The other turns the back-button override on and
 * checks that a back key press reaches the web view as a document event.
 */
package com.solvador.util.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Service "AppExposure": plugins registered at run time, and the page taking over the back button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExposureTest {

	@Test
	public void aServiceAddedAtRunTimeIsThenCallable() throws Exception {
		__Template__ app = AppBridge.start();
		// Before addService runs, "Later" is not a known service, so the call ends in
		// callbackError for x1.
		assertTrue(AppBridge.exec(app, "Later", "getVersion", "x1", "[\"1\"]").contains("callbackError('x1'"));
		assertEquals(AppBridge.success("s1", "\"OK\""), AppBridge.exec(app, "AppExposure", "addService", "s1",
				"[\"Later\",\"com.solvador.command.EngineVersion\"]"));
		assertEquals(AppBridge.success("x2", "\"\""), AppBridge.exec(app, "Later", "getVersion", "x2", "[\"1\"]"));
	}

	@Test
	public void theOverriddenBackButtonGoesToThePage() throws Exception {
		__Template__ app = AppBridge.start();
		assertEquals(AppBridge.success("b1", "false"), AppBridge.exec(app, "AppExposure", "isBackbuttonOverridden", "b1", "[]"));
		assertEquals(AppBridge.success("b2", "\"OK\""), AppBridge.exec(app, "AppExposure", "overrideBackbutton", "b2", "[true]"));
		assertEquals(AppBridge.success("b3", "true"), AppBridge.exec(app, "AppExposure", "isBackbuttonOverridden", "b3", "[]"));

		app.appView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back event reaches the web view only once the app runs, so AppBridge.run comes
		// before the last loaded URL is read.
		AppBridge.run(app, 50);
		assertEquals("javascript:mxpCore.fireDocumentEvent('backbutton');", shadowOf(app.appView).getLastLoadedUrl());
	}
}
