/*
 * Calls the BAppUpdate service's retrievePatchInfo and checks the callback script the page
 * receives. Tests that need an answer start the server and set AppUpdateHandler.latestVersion, a
 * static field cleared after each test. The last test sends two calls without running the main
 * looper, counts the PatchInfoRunnable messages they post by reading MessageQueue's private
 * fields, then runs the app until both callbacks appear among the web view's loads.
 */
package com.solvador.command.appUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.solvador.testsupport.WebViewLoads;
import com.wellevel.hangou8prod.__Template__;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

		// The message is the server's reply as a JSON object, not a quoted string, carrying the
		// published 1.2 as latestVersion.
		assertEquals("javascript:mxpCore.callbackSuccess('u1',{\"status\":1,\"message\":{\"appId\":\"hangou8\","
				+ "\"appVersion\":\"1.0\",\"updateAvailable\":true,\"latestVersion\":\"1.2\"},\"keepCallback\":false});",
				AppBridge.exec(app, "BAppUpdate", "retrievePatchInfo", "u1", "[{\"bodyData\":\"beta\"}]"));
	}

	@Test
	public void retrievePatchInfoWithoutArgumentsAnswersAnError() throws Exception {
		__Template__ app = AppBridge.start();
		// Status 9 is the ordinal of ERROR, with its stock message.
		assertEquals("javascript:mxpCore.callbackError('u2',{\"status\":9,\"message\":\"Error\",\"keepCallback\":false});",
				AppBridge.exec(app, "BAppUpdate", "retrievePatchInfo", "u2", "[]"));
	}

	/** Two calls in a row, both posting their request before the main thread starts either, are both answered. */
	@Test
	@Config(shadows = WebViewLoads.class)
	public void twoCallsInARowAreBothAnswered() throws Exception {
		StandInServer.start();
		AppUpdateHandler.latestVersion = "1.2";
		__Template__ app = AppBridge.start();
		PageCalls.send(app, "BAppUpdate", "retrievePatchInfo", "r1", "[{}]");
		PageCalls.send(app, "BAppUpdate", "retrievePatchInfo", "r2", "[{}]");
		// each call runs on its own thread and posts its request to the main thread
		for (int i = 0; i < 500 && postedRequests() < 2; i++) {
			Thread.sleep(10);
		}
		assertEquals(2, postedRequests());
		String loads = "";
		// Only now is the app run, in steps, until both callback ids show up in the recorded
		// loads.
		for (int i = 0; i < 500 && !(loads.contains("('r1'") && loads.contains("('r2'")); i++) {
			AppBridge.run(app, 10);
			loads = String.join("\n", WebViewLoads.of(app.appView));
		}
		assertTrue(loads.contains("javascript:mxpCore.callbackSuccess('r1',"));
		assertTrue(loads.contains("javascript:mxpCore.callbackSuccess('r2',"));
	}

	/** The requests waiting in the main thread's queue. */
	private static int postedRequests() throws Exception {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int count = 0;
		// Holding the queue's own lock keeps the message list from changing while it is walked.
		synchronized (queue) {
			for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
				// Only messages whose callback is a PatchInfoRunnable count, so other posted work
				// is ignored.
				if (m.getCallback() instanceof PatchInfoRunnable) {
					count++;
				}
			}
		}
		return count;
	}
}
