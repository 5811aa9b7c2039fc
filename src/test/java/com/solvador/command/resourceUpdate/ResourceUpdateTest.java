/*
 * Covers the "ResourceUpdate" service against patch files that Patches publishes into a folder
 * served over local HTTP. retrievePatchList and executePatch are checked by their callback JS and
 * by the files and patch version left behind. executeAutoPatch is driven through the app's own
 * confirm dialog and, on failure, its stop alert. The static state that Patches and the patch flow
 * set is reset after every test.
 */
package com.solvador.command.resourceUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.solvador.testsupport.Patches;
import com.solvador.util.PrefManager;
import com.solvador.util.ResourcePatchManager;
import com.wellevel.hangou8prod.R;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import standin.PatchHandler;

/**
 * Service "ResourceUpdate": the page lists the stand-in patch server's patches and installs them
 * into the files dir's www, or has the app run its own update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {

	/** A patch in FileCipher's form that fails to decrypt: its head (3 + 16 + 1 bytes), then a 5-byte chunk, no whole AES block. */
	private static final byte[] BROKEN = new byte[29];

	static {
		BROKEN[23] = 5;
	}

	@After
	public void unpublish() {
		// The folder and the updateStopped flag are static and would otherwise carry a published
		// folder or a stopped update into the next test.
		PatchHandler.folder = null;
		ResourcePatchManager.updateStopped = false;
	}

	/** Calls executeAutoPatch and agrees to the update the app offers. */
	private static void agree(__Template__ app, String callbackId) throws Exception {
		// The 500 ms run lets the offer dialog appear before its positive button is clicked.
		PageCalls.send(app, "ResourceUpdate", "executeAutoPatch", callbackId, "[]");
		AppBridge.run(app, 500);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The result object of a callback. */
	private static JSONObject message(String js) throws Exception {
		// Takes the object between the first comma and the last ')': for
		// "callbackError('x2',{...});" that is {...}. This relies on the callback id containing no
		// comma.
		return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')'))).getJSONObject("message");
	}

	/**
	 * The callback JS for id, running the main looper's tasks one by one (at most 10 s): the
	 * patch flow loads the start page right after its callback.
	 */
	private static String awaitEachTask(__Template__ app, String id) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// 5000 passes with a 2 ms sleep while idle give roughly the 10 s limit.
		for (int i = 0; i < 5000; i++) {
			if (main.isIdle()) {
				Thread.sleep(2);
			} else {
				// Running one task at a time lets the callback URL be seen before the start page
				// load replaces it.
				main.runOneTask();
			}
			String url = shadowOf(app.appView).getLastLoadedUrl();
			if (url != null && url.contains("('" + id + "'")) {
				return url;
			}
		}
		// Null means the callback never showed up within the limit.
		return null;
	}

	@Test
	public void aPageListsThePatchesNewerThanItsVersionAndInstallsThem() throws Exception {
		File folder = Patches.publish();
		__Template__ app = AppBridge.start();
		Patches.zip(folder, "1", "index.html", "one");
		Patches.zip(folder, "2", "js/app.js", "two");
		Patches.zip(folder, "10", "index.html", "ten");
		// With version 1 current, only patches 2 and 10 are newer. They come back in numeric order
		// (2 before 10), not string order.
		PrefManager.getInstance(app).setValue(PrefManager.PatchKey.currentPatchVersion.name(), "1");

		String list = AppBridge.exec(app, "ResourceUpdate", "retrievePatchList", "l1", "[{}]");
		JSONObject appPatch = message(list).getJSONObject("body").getJSONObject("appPatch");
		assertEquals("2", appPatch.getString("patchCount"));
		assertEquals("2.zip", appPatch.getJSONArray("patchInformation").getJSONObject(0).getString("patchName"));
		assertEquals("10", appPatch.getJSONArray("patchInformation").getJSONObject(1).getString("patchVersion"));

		// executePatch needs the app version, which the listing does not carry.
		appPatch.put("appVersion", "1.0");
		String done = AppBridge.exec(app, "ResourceUpdate", "executePatch", "x1", "[\"onProgress\"," + appPatch + "]");
		assertTrue(done, done.startsWith("javascript:mxpCore.callbackSuccess('x1',"));
		assertEquals("two", Patches.read(new File(app.getFilesDir(), "www/js/app.js")));
		// index.html holds "ten": patch 1 was not applied, and patch 10 was.
		assertEquals("ten", Patches.read(new File(app.getFilesDir(), "www/index.html")));
		// The stored version moves to the last patch installed.
		assertEquals("10", PrefManager.getInstance(app).getValue(PrefManager.PatchKey.currentPatchVersion.name()));
	}

	@Test
	public void aPatchThatFailsToDecryptReportsTheDecryptError() throws Exception {
		File folder = Patches.publish();
		__Template__ app = AppBridge.start();
		Files.write(new File(folder, "1.enc").toPath(), BROKEN);

		String js = AppBridge.exec(app, "ResourceUpdate", "executePatch", "x2", "[\"onProgress\",{\"patchCount\":\"1\","
				+ "\"appVersion\":\"1.0\",\"patchInformation\":[{\"patchName\":\"1.enc\",\"patchVersion\":\"1\","
				+ "\"patchUrl\":\"http://127.0.0.1:18080/patch/1.enc\"}]}]");
		assertTrue(js, js.startsWith("javascript:mxpCore.callbackError('x2',"));
		// A patch that cannot be decrypted fails with code 301 and the localized decrypt error.
		assertEquals(301, message(js).getInt("code"));
		assertEquals(app.getString(R.string.mxp_resourceupdate_error_decrypterror), message(js).getString("message"));
	}

	@Test
	public void aPatchListedWithoutItsVersionIsReportedAsUnsupported() throws Exception {
		__Template__ app = AppBridge.start();

		// Nothing is published here; the entry lacks patchVersion and is refused with code 201.
		String js = AppBridge.exec(app, "ResourceUpdate", "executePatch", "x3", "[\"onProgress\",{\"patchCount\":\"1\","
				+ "\"appVersion\":\"1.0\",\"patchInformation\":[{\"patchName\":\"1.zip\","
				+ "\"patchUrl\":\"http://127.0.0.1:18080/patch/1.zip\"}]}]");
		assertTrue(js, js.startsWith("javascript:mxpCore.callbackError('x3',"));
		assertEquals(201, message(js).getInt("code"));
	}

	@Test
	public void executeAutoPatchInstallsTheOfferedPatchOnceTheUserAgrees() throws Exception {
		File folder = Patches.publish();
		__Template__ app = AppBridge.start();
		Patches.zip(folder, "1", "index.html", "one");

		agree(app, "a1");
		assertEquals("javascript:mxpCore.callbackSuccess('a1',{\"status\":1,\"message\":\"OK\",\"keepCallback\":false});",
				awaitEachTask(app, "a1"));
		assertEquals("one", Patches.read(new File(app.getFilesDir(), "www/index.html")));
	}

	@Test
	public void aPatchThatFailsToDecryptStopsTheUpdateAndTheAlertsOkClosesTheApp() throws Exception {
		File folder = Patches.publish();
		__Template__ app = AppBridge.start();
		Files.write(new File(folder, "1.enc").toPath(), BROKEN);
		agree(app, "a2");
		// One second lets the download fail and the stop alert appear.
		AppBridge.run(app, 1000);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.mxp_resourceupdate_error_stop), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppBridge.run(app, 50);
		// OK on the stop alert finishes the activity.
		assertTrue(app.isFinishing());
	}

	@Test
	public void withoutFreeSpaceTheUpdateStopsAndTheAlertsOkResumesTheApp() throws Exception {
		File folder = Patches.publish();
		__Template__ app = AppBridge.start();
		Patches.zip(folder, "1", "index.html", "one");
		// Clearing the shadow's file-system stats leaves the app seeing no free space.
		ShadowStatFs.reset();
		agree(app, "a3");
		AppBridge.run(app, 1000);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.mxp_resourceupdate_error_nospace), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppBridge.run(app, 50);
		// Here OK clears the stopped flag, and the app keeps running.
		assertFalse(ResourcePatchManager.updateStopped);
		assertFalse(app.isFinishing());
	}
}
