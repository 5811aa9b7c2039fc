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

	private static String ok(String id, String message) {
		return "javascript:mxpCore.callbackSuccess('" + id + "',{\"status\":1,\"message\":" + message
				+ ",\"keepCallback\":false});";
	}

	@Test
	public void aServiceAddedAtRunTimeIsThenCallable() throws Exception {
		__Template__ app = AppBridge.start();
		assertTrue(AppBridge.exec(app, "Later", "getVersion", "x1", "[\"1\"]").contains("callbackError('x1'"));
		assertEquals(ok("s1", "\"OK\""), AppBridge.exec(app, "AppExposure", "addService", "s1",
				"[\"Later\",\"com.solvador.command.EngineVersion\"]"));
		assertEquals(ok("x2", "\"\""), AppBridge.exec(app, "Later", "getVersion", "x2", "[\"1\"]"));
	}

	@Test
	public void theOverriddenBackButtonGoesToThePage() throws Exception {
		__Template__ app = AppBridge.start();
		assertEquals(ok("b1", "false"), AppBridge.exec(app, "AppExposure", "isBackbuttonOverridden", "b1", "[]"));
		assertEquals(ok("b2", "\"OK\""), AppBridge.exec(app, "AppExposure", "overrideBackbutton", "b2", "[true]"));
		assertEquals(ok("b3", "true"), AppBridge.exec(app, "AppExposure", "isBackbuttonOverridden", "b3", "[]"));

		app.appView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppBridge.run(app, 50);
		assertEquals("javascript:mxpCore.fireDocumentEvent('backbutton');", shadowOf(app.appView).getLastLoadedUrl());
	}
}
