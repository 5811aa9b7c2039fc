package com.solvador.command.layout;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.wellevel.hangou8prod.__Template__;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BMXPLayout through the bridge changes the launcher window's flags (it answers nothing). */
@RunWith(RobolectricTestRunner.class)
public class BMXPLayoutTest {

	private static final int FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
	private static final int NO_LIMITS = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
	private static final int FORCE_NOT_FULLSCREEN = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

	@After
	public void tearDown() {
		LayoutWindowState.setFullScreen(false); // static, shared by later apps in this process
		LayoutWindowState.setStatusBarHidden(false);
	}

	private static int call(__Template__ app, String action, String args) throws Exception {
		PageCalls.send(app, "BMXPLayout", action, action, args);
		AppBridge.run(app, 50);
		return app.getWindow().getAttributes().flags & (FULLSCREEN | NO_LIMITS | FORCE_NOT_FULLSCREEN);
	}

	@Test
	public void setFullScreenAndStatusBarHiddenChangeTheWindowFlags() throws Exception {
		__Template__ app = AppBridge.start();
		// the status bar hides only in full screen
		assertEquals(FORCE_NOT_FULLSCREEN, call(app, "setStatusBarHidden", "[true]"));
		assertEquals(FULLSCREEN | NO_LIMITS, call(app, "setFullScreen", "[true]"));
		// full screen with the status bar shown: laid out under the bar, the bar kept
		assertEquals(NO_LIMITS | FORCE_NOT_FULLSCREEN, call(app, "setStatusBarHidden", "[false]"));
		assertEquals(FORCE_NOT_FULLSCREEN, call(app, "setFullScreen", "[false]"));
	}
}
