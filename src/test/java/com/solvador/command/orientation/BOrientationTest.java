/*
 * Checks BOrientation's effect on the launcher's requested orientation. Each test first writes the
 * system auto-rotate setting and then starts the app. After each call sent from the page, the test
 * reads the requested orientation. With auto-rotate off, the orientation stays portrait and
 * getRotateOrientation never calls back.
 */
package com.solvador.command.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BOrientation through the bridge sets the launcher's requested orientation, only while the
 * system's auto-rotate setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class BOrientationTest {

	/**
	 * The setting is written before AppBridge.start, so the app that starts already finds it.
	 */
	private static __Template__ start(int autoRotate) throws Exception {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, autoRotate);
		return AppBridge.start();
	}

	/**
	 * The action name doubles as the callback id, and 50 ms of looper time lets the call take
	 * effect before the orientation is read.
	 */
	private static int fix(__Template__ app, String action, String args) throws Exception {
		PageCalls.send(app, "BOrientation", action, action, args);
		AppBridge.run(app, 50);
		return app.getRequestedOrientation();
	}

	@Test
	public void aFixedLandscapeIsTheRequestedOrientationAndPortraitIsReported() throws Exception {
		__Template__ app = start(1);
		assertEquals("javascript:mxpCore.callbackSuccess('r1',{\"status\":1,\"message\":\"portrait\",\"keepCallback\":false});",
				AppBridge.exec(app, "BOrientation", "getRotateOrientation", "r1", "[]"));
		// "landscaperight" maps to the plain landscape constant.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, fix(app, "fixedOrientationString", "[\"landscaperight\"]"));
		// The array form takes a JSON array of names; a single "portraitup" pins portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, fix(app, "fixedOrientationArray", "[[\"portraitup\"]]"));
		// portrait with both landscapes is free rotation by the sensor
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR,
				fix(app, "fixedOrientationArray", "[[\"portraitup\",\"landscapeleft\",\"landscaperight\"]]"));
	}

	@Test
	public void withAutoRotateOffTheCallIsRefused() throws Exception {
		__Template__ app = start(0);
		// the launcher pins the screen's orientation when auto-rotate is off
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, fix(app, "fixedOrientationString", "[\"landscaperight\"]"));
		PageCalls.send(app, "BOrientation", "getRotateOrientation", "r2", "[]");
		AppBridge.run(app, 200);
		// A refused call sends nothing back, so no URL loaded into the web view carries the id
		// 'r2'.
		assertFalse(shadowOf(app.appView).getLastLoadedUrl().contains("'r2'"));
	}
}
