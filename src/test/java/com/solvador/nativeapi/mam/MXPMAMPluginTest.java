package com.solvador.nativeapi.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.solvador.command.MxpBaseProperties;
import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MXPMAMPluginTest {

	/**
	 * MXPMAMPlugin (mamApp, appContext list) holds the launcher's first page load until the MAM
	 * sign-in answers. That is a build without resourceUpdate, where the launcher loads its page
	 * itself; with this app's resourceUpdate the page comes from the copied web app instead.
	 */
	@Test
	public void firstPageLoadsAfterMamLogin() throws Exception {
		AppBridge.reset();
		MxpBaseProperties.useResourcePatch = false;
		WebView view = Robolectric.buildActivity(__Template__.class).create().get().appView;
		assertNull(shadowOf(view).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MxpBaseProperties.startPage, shadowOf(view).getLastLoadedUrl());
	}
}
