package com.solvador.command.appUpdate;

import static org.junit.Assert.assertEquals;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppUpdateHandler;
import standin.StandInServer;

/** Service "BAppUpdate": retrievePatchInfo hands the app-update server's answer to the page. */
@RunWith(RobolectricTestRunner.class)
public class BAppUpdateTest {

	@After
	public void unpublish() {
		AppUpdateHandler.latestVersion = null;
	}

	@Test
	public void retrievePatchInfoAnswersWhatTheAppUpdateServerReplies() throws Exception {
		StandInServer.start();
		AppUpdateHandler.latestVersion = "1.2";
		__Template__ app = AppBridge.start();

		assertEquals("javascript:mxpCore.callbackSuccess('u1',{\"status\":1,\"message\":{\"appId\":\"hangou8\","
				+ "\"appVersion\":\"1.0\",\"updateAvailable\":true,\"latestVersion\":\"1.2\"},\"keepCallback\":false});",
				AppBridge.exec(app, "BAppUpdate", "retrievePatchInfo", "u1", "[{\"bodyData\":\"beta\"}]"));
	}
}
