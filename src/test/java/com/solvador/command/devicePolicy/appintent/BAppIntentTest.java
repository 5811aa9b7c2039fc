package com.solvador.command.devicePolicy.appintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.solvador.configuration.ConfigFactory;
import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.solvador.testsupport.WebViewLoads;
import com.wellevel.hangou8prod.__Template__;
import com.wellevel.mxp.module.comm.socket.message.AppIntentLauncher;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Service "BAppIntent" (the device-policy subclass): another app started by its URL scheme, and the
 * "appIntent" device policy from the configuration's securities section.
 */
@RunWith(RobolectricTestRunner.class)
public class BAppIntentTest {

	private static final String START = "[{\"scheme\":\"testapp://open\",\"data\":\"{\\\"k\\\":\\\"v\\\"}\"}]";
	private static final String FAIL_EVENT =
			"javascript:Mxp.fireMessageEvent('devicepolicy', {\"policy\":\"appIntent\",\"event\":\"eventFail\"}, false);";

	private __Template__ app;

	/** Starts the app with an installed app that opens testapp:// URLs. */
	private void start() throws Exception {
		app = AppBridge.start();
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.testapp";
		info.activityInfo.name = "com.example.testapp.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(AppIntentLauncher.createSchemeIntent("testapp://open"), info);
	}

	/** Configures the appIntent policy: the app's hybridapp.xml with a securities section, as a changed copy in the files dir. */
	private void policy(String access) throws Exception {
		InputStream in = app.getAssets().open("hybridapp.xml");
		String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("</mxp>",
				"<securities><devicePolicies><appIntent><name>appIntent</name><access>" + access
						+ "</access></appIntent></devicePolicies></securities></mxp>");
		in.close();
		Files.write(new File(app.getFilesDir(), "hybridapp.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		resetConfiguration();
	}

	@After
	public void resetConfiguration() throws Exception {
		Field instance = ConfigFactory.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private AlertDialog prompt(String callbackId) throws Exception {
		PageCalls.send(app, "BAppIntent", "start", callbackId, START);
		AppBridge.run(app, 100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the button and returns the javascript: URLs the app loads until its looper is idle. */
	private List<String> press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		List<String> loaded = new ArrayList<>();
		String last = shadowOf(app.appView).getLastLoadedUrl();
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			String url = shadowOf(app.appView).getLastLoadedUrl();
			if (url != last) {
				loaded.add(last = url);
			}
		}
		return loaded;
	}

	@Test
	public void startOpensTheAppForTheScheme() throws Exception {
		start();
		assertTrue(AppBridge.exec(app, "BAppIntent", "start", "s1", START).startsWith("javascript:mxpCore.callbackSuccess('s1',"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("testapp://open", started.getDataString());
		assertEquals("v", started.getStringExtra("k"));

		assertTrue(AppBridge.exec(app, "BAppIntent", "query", "q1", "[\"testapp://open\"]").contains("\"message\":true"));
		assertTrue(AppBridge.exec(app, "BAppIntent", "start", "s2", "[{\"scheme\":\"noapp\"}]")
				.contains("callbackError('s2',{\"status\":9,\"message\":\"No app can open noapp.\""));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** "request": the prompt shows the usage text; Cancel refuses the waiting call, and the next call asks again. */
	@Test
	public void cancelInThePromptReportsTheRefusal() throws Exception {
		start();
		policy("request");
		AlertDialog dialog = prompt("p1");
		assertEquals("The app wants to open another app.", shadowOf(dialog).getMessage());
		assertEquals("Don't allow", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		List<String> loaded = press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(FAIL_EVENT, loaded.get(0));
		assertTrue(loaded.get(1).startsWith("javascript:mxpCore.callbackError('p1',{\"status\":9,\"message\":{\"code\":\"devicePolicyDenied\""));
		assertEquals(2, loaded.size());
		assertNull(shadowOf(app).getNextStartedActivity());

		AlertDialog again = prompt("p2");
		assertTrue(again != dialog && again.isShowing());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(PageCalls.await(app, "p2").startsWith("javascript:mxpCore.callbackSuccess('p2',"));
		assertEquals("testapp://open", shadowOf(app).getNextStartedActivity().getDataString());
		// the grant is kept: no prompt any more
		assertTrue(AppBridge.exec(app, "BAppIntent", "start", "p3", START).startsWith("javascript:mxpCore.callbackSuccess('p3',"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == again);
	}

	/** "once": after one refusal a call fails at once, without a prompt. */
	@Test
	public void aRefusalOfAOncePolicyStands() throws Exception {
		start();
		policy("once");
		prompt("o1").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		PageCalls.await(app, "o1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppBridge.exec(app, "BAppIntent", "start", "o2", START).startsWith("javascript:mxpCore.callbackError('o2',"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
	}

	/** A call that already ran is not run again when a later call's prompt is granted. */
	@Test
	public void aGrantRunsOnlyTheWaitingCalls() throws Exception {
		start();
		AppBridge.exec(app, "BAppIntent", "start", "r1", START);
		shadowOf(app).getNextStartedActivity();
		policy("request");
		prompt("r2").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PageCalls.await(app, "r2");
		assertEquals("testapp://open", shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** An app opened by a link hands its query values and extras to the page's appintent event as they were, "%" included. */
	@Test
	@Config(shadows = WebViewLoads.class)
	public void linkValuesReachTheAppintentEventUnchanged() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hangou://open?q=%2522hi%2522"));
		link.putExtra("e", "%22ok%22");
		app = AppBridge.start(link);
		String event = null;
		for (String url : WebViewLoads.of(app.appView)) {
			if (url.startsWith("javascript:Mxp.fireMessageEvent('appintent', ")) {
				event = url;
			}
		}
		assertNotNull(event);
		// the web view %-decodes a javascript: URL before it runs the script
		String script = Uri.decode(event);
		JSONObject args = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf(", false);")));
		assertEquals("%22hi%22", args.getString("q"));
		assertEquals("%22ok%22", args.getString("e"));
	}
}
