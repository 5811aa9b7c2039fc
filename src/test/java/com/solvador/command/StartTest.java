package com.solvador.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.R;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: MXPApplication, the launcher __Template__ and its AppLifecyclePlugin install the web
 * app into the files dir and load the start page from there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startCopiesTheWebAppAndLoadsTheStartPageFromTheFilesDir() throws Exception {
		__Template__ app = AppBridge.start();

		File startPage = new File(app.getFilesDir(), "www/index.html");
		assertTrue(startPage.isFile());
		assertEquals("file://" + startPage.getPath(), AppBridge.page(app));
	}

	@Test
	public void startWithoutItsStartPageShowsTheErrorAlert() throws Exception {
		__Template__ first = AppBridge.start();
		assertTrue(new File(first.getFilesDir(), "www/index.html").delete());

		__Template__ app = AppBridge.start();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.mxp_errorpage_alertMsg_notfound), shadowOf(alert).getMessage());
	}
}
