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
import org.robolectric.shadows.ShadowDialog;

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
	public void aStartInstallsTheNewerPatchAndTheNextStartFindsNothingNew() throws Exception {
		Patches.zip(Patches.publish(), "1", "index.html", "<p>patched</p>");

		// the start page waits for the answer to the update prompt
		__Template__ app = AppBridge.start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.zip " + app.getString(R.string.mxp_resourceupdate_msg_check), shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && AppBridge.page(app) == null; i++) {
			AppBridge.run(app, 100);
		}

		File page = new File(app.getFilesDir(), "www/index.html");
		assertEquals("file://" + page.getPath(), AppBridge.page(app));
		assertEquals("<p>patched</p>", Patches.read(page));
		assertEquals("1", PrefManager.getInstance(app).getValue(PrefManager.PatchKey.currentPatchVersion.name()));

		int dialogs = ShadowDialog.getShownDialogs().size();
		__Template__ next = AppBridge.start();
		assertEquals("file://" + page.getPath(), AppBridge.page(next));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
