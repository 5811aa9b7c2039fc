/*
 * Starts the launcher activity under Robolectric and checks where the start page comes from and
 * which alert the user sees when the install goes wrong. The web app is expected under
 * www/index.html in the app's files dir, and a hybridapp.xml written there replaces the asset one.
 * ConfigFactory keeps a static instance, so the configuration test clears it before and after. The
 * failed-copy test blocks the www folder with a plain file, then deletes it so a later start can
 * copy.
 */
package com.solvador.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solvador.configuration.ConfigFactory;
import com.solvador.testsupport.AppBridge;
import com.solvador.util.PrefManager;
import com.wellevel.hangou8prod.R;
import com.wellevel.hangou8prod.__Template__;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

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
		// The page must be a file URL of that path, so a load straight from the assets would fail
		// here.
		assertEquals("file://" + startPage.getPath(), AppBridge.page(app));
	}

	@Test
	public void startFromAnUpdatedConfigurationWithoutLoggerPluginsLoadsTheStartPage() throws Exception {
		// a configuration file in the files dir takes the asset's place (as a patch delivers it)
		File updated = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hybridapp.xml");
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("hybridapp.xml")) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// With (?s) the dot also matches newlines, so the whole multi-line logger element is
			// cut out; the greedy pattern spans from the first <logger> to the last </logger>.
			Files.write(updated.toPath(), xml.replaceAll("(?s)<logger>.*</logger>", "").getBytes(StandardCharsets.UTF_8));
		}
		// Drops the cached configuration so this start reads the file written above.
		ReflectionHelpers.setStaticField(ConfigFactory.class, "instance", null);
		try {
			__Template__ app = AppBridge.start();

			assertEquals("file://" + new File(app.getFilesDir(), "www/index.html").getPath(), AppBridge.page(app));
			assertFalse(ConfigFactory.getInstance(app).hasPlugin("log"));
			// Another plugin's property must still be read, so only the logger part was removed.
			assertEquals("CIPHER_ID_SEED", ConfigFactory.getInstance(app).getPluginProperty("security", "algorithm"));
		} finally {
			updated.delete();
			ReflectionHelpers.setStaticField(ConfigFactory.class, "instance", null);
		}
	}

	@Test
	public void startWithoutItsStartPageShowsTheErrorAlert() throws Exception {
		__Template__ first = AppBridge.start();
		// The first start installed the web app; deleting only its start page makes the second
		// start find no page to load.
		assertTrue(new File(first.getFilesDir(), "www/index.html").delete());

		__Template__ app = AppBridge.start();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.mxp_errorpage_alertMsg_notfound), shadowOf(alert).getMessage());
	}

	/** A copy of the web app that fails shows the no-space alert, and is not taken as installed: the next start copies it. */
	@Test
	public void failedCopyOfTheWebAppShowsTheNoSpaceAlertAndTheNextStartCopiesIt() throws Exception {
		// a file where the web app's folder goes: the copy fails
		File www = new File(RuntimeEnvironment.getApplication().getFilesDir(), "www");
		// createNewFile returns true only if it made the file, so no www folder was there before.
		assertTrue(www.createNewFile());
		AppBridge.reset();
		__Template__ app = Robolectric.buildActivity(__Template__.class).setup().get();

		String noSpace = app.getString(R.string.mxp_resourceupdate_error_nospace);
		AlertDialog alert = null;
		// The alert comes from background work, so the app is run in small steps, at most 500
		// rounds, until the no-space message shows.
		for (int i = 0; i < 500 && (alert == null || !noSpace.equals(shadowOf(alert).getMessage())); i++) {
			AppBridge.run(app, 10);
			alert = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(noSpace, shadowOf(alert).getMessage());
		assertTrue(alert.isShowing());
		// the install has ended
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Waits up to five seconds for each ResourceUpdateThread so the preference read next
			// is final.
			if (thread instanceof ResourceUpdateThread) {
				thread.join(5000);
			}
		}
		// An appVersion of 0 means the failed copy was not recorded as installed.
		assertEquals("0", PrefManager.getInstance(app).getValue(PrefManager.PatchKey.appVersion.name()));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppBridge.run(app, 50);

		assertTrue(www.delete());
		AppBridge.start();
		assertTrue(new File(www, "index.html").isFile());
	}
}
