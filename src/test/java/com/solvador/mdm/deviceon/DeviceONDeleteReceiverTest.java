/*
 * Tests the CLEAR_DATA broadcast path. After the launcher starts, a broadcast with a command id
 * and an activity id is sent, and the test builds the MxpServiceActivity that the app started.
 * Once that activity has run, the test checks that the loaded page is dataDeletion.html and that
 * the delete callback JS was loaded. It then looks through the app's sent broadcasts for the
 * CLEAR_DATA_RESULT addressed to the DeviceON package, which must carry back the same ids.
 */
package com.solvador.mdm.deviceon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvador.command.MxpServiceActivity;
import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.WebViewLoads;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** DeviceON's CLEAR_DATA order: the deletion page opens and runs its callback, DeviceON gets the result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewLoads.class)
public class DeviceONDeleteReceiverTest {

	@Test
	public void clearDataOpensDeletionPageAndAnswersDeviceOn() throws Exception {
		__Template__ app = AppBridge.start();
		app.sendBroadcast(new Intent("com.wellevel.deviceon.action.CLEAR_DATA").putExtra("commandId", "c7")
				.putExtra("activityId", 3));
		AppBridge.run(app, 50);

		Intent started = shadowOf(app.getApplication()).getNextStartedActivity();
		assertEquals(MxpServiceActivity.class.getName(), started.getComponent().getClassName());
		MxpServiceActivity page = Robolectric.buildActivity(MxpServiceActivity.class, started).setup().get();
		String deletionPage = "file://" + new File(app.getFilesDir(), "www/dataDeletion.html");
		AppBridge.run(page, 300);
		assertEquals(deletionPage, AppBridge.page(page));
		assertTrue(WebViewLoads.of(page.appView).contains("javascript:mxp_MDM_Delete_CallBack()"));

		// The loop keeps the last matching broadcast. If none was sent, result stays null and the
		// first assertion below throws.
		Intent result = null;
		for (Intent sent : shadowOf(app.getApplication()).getBroadcastIntents()) {
			if ("com.wellevel.deviceon.action.CLEAR_DATA_RESULT".equals(sent.getAction())) {
				result = sent;
			}
		}
		assertEquals("com.wellevel.mdm", result.getPackage());
		assertEquals(app.getPackageName(), result.getStringExtra("packageName"));
		assertEquals("c7", result.getStringExtra("commandId"));
		assertEquals(3, result.getIntExtra("activityId", 0));
	}
}
