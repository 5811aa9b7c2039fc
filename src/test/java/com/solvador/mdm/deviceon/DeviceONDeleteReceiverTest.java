package com.solvador.mdm.deviceon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solvador.command.MxpServiceActivity;
import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** DeviceON's CLEAR_DATA order: the deletion page opens and runs its callback, DeviceON gets the result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceONDeleteReceiverTest.RecordingWebView.class)
public class DeviceONDeleteReceiverTest {

	/** Keeps every URL the app loads into a web view (one call may load several scripts in a row). */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		static final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loaded.add(url);
			super.loadUrl(url);
		}
	}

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
		assertTrue(RecordingWebView.loaded.contains("javascript:mxp_MDM_Delete_CallBack()"));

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
