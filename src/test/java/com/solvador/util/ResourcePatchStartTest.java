package com.solvador.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.Patches;
import com.wellevel.hangou8prod.R;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PatchHandler;

/**
 * The patch check at start (hybridapp.xml resourceUpdate executeOn): the stand-in patch server's
 * newer patches are offered, downloaded, decrypted and unzipped into the files dir's www.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcePatchStartTest {

	@After
	public void unpublish() {
		PatchHandler.folder = null;
	}

	@Test
	public void aStartInstallsTheNewerPatchesAndTheNextStartFindsNothingNew() throws Exception {
		File folder = Patches.publish();
		Patches.zip(folder, "3", "index.html", "<p>first</p>");
		Patches.zip(folder, "7", "index.html", "<p>patched</p>");

		// the start page waits for the answer to the update prompt
		__Template__ app = AppBridge.start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("3.zip (+1 more) " + app.getString(R.string.mxp_resourceupdate_msg_check), shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// a busy main thread: each unzip finishes before the main looper runs what it posted
		for (int i = 0; i < 10000 && AppBridge.page(app) == null; i++) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof PatchUnzipTask) {
					thread.join();
				}
			}
			AppBridge.run(app, 10);
		}

		File page = new File(app.getFilesDir(), "www/index.html");
		assertEquals("file://" + page.getPath(), AppBridge.page(app));
		assertEquals("<p>patched</p>", Patches.read(page));
		assertEquals("7", PrefManager.getInstance(app).getValue(PrefManager.PatchKey.currentPatchVersion.name()));

		// no new prompt (the page-load progress dialog of WebviewPlugin is no alert)
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		__Template__ next = AppBridge.start();
		assertEquals("file://" + page.getPath(), AppBridge.page(next));
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
	}
}
