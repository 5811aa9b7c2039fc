package com.wellevel.mxp.module.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.solvador.c2dm.core.C2DMControlService;
import com.solvador.c2dm.engine.C2dmReceiverService;
import com.solvador.command.device.DeviceUtil;
import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import standin.PushServer;
import standin.StandInServer;

/**
 * Push through the app's own code from its start: the start asks C2DMControlService to register,
 * MPushNotification asks the C2DM service, and this test plays that service (which can't be had):
 * it sends the REGISTRATION and RECEIVE broadcasts to the manifest's C2DMReceiver, and runs the
 * services the app starts, as Android does. The push server is the stand-in (standin.PushServer).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String SENDER = "123456789012";

	private __Template__ app;
	private boolean receiverServiceRan;

	@Before
	public void start() throws Exception {
		StandInServer.start();
		app = AppBridge.start();
		// the C2DM service holds the permission the receiver asks of its senders
		shadowOf(app.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
	}

	@Test
	public void registrationReachesThePushServerWithTheDevicesIdAndToken() throws Exception {
		Intent register = runStartedServices().get(0);
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(SENDER, register.getStringExtra("sender"));
		assertNull(broadcast("error"));

		JSONObject registration = register("token-1");
		assertEquals(DeviceUtil.getDeviceId(), registration.getString("deviceId"));
		assertEquals("hangou8", registration.getString("serviceId"));
		assertEquals("GCM", registration.getString("serviceType"));
		assertEquals("token-1", broadcast("registration_id").getStringExtra("registration_id"));
	}

	@Test
	public void unregisteringDropsTheRegistrationsOnThePushServer() throws Exception {
		register("token-5");

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("unregistered", app.getPackageName()));

		for (int i = 0; i < 500 && registered("hangou8"); i++) {
			AppBridge.run(app, 20);
		}
		assertFalse(registered("hangou8"));
	}

	private static boolean registered(String serviceId) {
		for (JSONObject r : PushServer.registrations) {
			if (serviceId.equals(r.optString("serviceId"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aReceivedMessageIsNotifiedAndTappingItTellsThePage() throws Exception {
		receive(SENDER, "Sale", "Half price today", "track-7");

		Notification n = notifications().get(0);
		assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Half price today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("push", n.getChannelId());

		// tapped while the app runs: its launcher (single top) gets the intent, as Android delivers it
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(__Template__.class.getName(), open.getComponent().getClassName());
		Instrumentation host = ReflectionHelpers.getField(app, "mInstrumentation");
		host.callActivityOnPause(app);
		host.callActivityOnNewIntent(app, open);
		String js = shadowOf(app.appView).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:Mxp.fireMessageEvent('push', {"));
		assertTrue(js, js.contains("\"AlertText\":\"Half price today\""));
	}

	@Test
	public void openingAPushSendsFeedbackToTheUrlTheRegistrationGave() throws Exception {
		register("token-2");
		receive(SENDER, "Sale", "Half price today", "track-8");

		// tapped after the app was closed: the launcher starts with the notification's intent
		app = AppBridge.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());

		JSONObject feedback = feedback("track-8");
		assertEquals(1, feedback.getInt("appOpenType"));
		assertEquals(DeviceUtil.getDeviceId(), feedback.getString("deviceId"));
	}

	@Test
	public void aMessageFromAnotherSenderIsIgnored() throws Exception {
		receive("999", "Other", "not ours", "track-9");

		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aPushDeletedFromThePageStillSendsFeedbackWhenOpened() throws Exception {
		register("token-3");
		receive(SENDER, "Sale", "Half price today", "track-10");
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

		String js = AppBridge.exec(app, "Push", "deleteAllPushNotificationData", "del1", "[]");
		assertTrue(js, js.startsWith("javascript:mxpCore.callbackSuccess('del1'"));
		assertTrue(notifications().isEmpty());

		app = AppBridge.start(open);
		assertEquals(1, feedback(null).getInt("appOpenType"));
	}

	@Test
	public void updateRegistrationFromThePageSendsItsDataAndAnswersTheCallback() throws Exception {
		register("token-4");

		String js = AppBridge.exec(app, "Push", "updateRegistration", "upd1",
				"[{\"userId\":\"u-9\",\"cleanOldRegistration\":true,\"shop\":\"north\"}]");

		assertTrue(js, js.startsWith("javascript:mxpCore.callbackSuccess('upd1'") && js.contains("feedback-url"));
		JSONObject update = PushServer.registrations.get(PushServer.registrations.size() - 1);
		assertEquals("u-9", update.getString("userId"));
		assertTrue(update.getBoolean("cleanOldRegistration"));
		assertEquals("north", update.getJSONObject("tag").getString("shop"));
		assertEquals("token-4", update.getString("deviceToken"));
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Runs the app's services it started (as Android does); returns the intents it sent to other apps. */
	private List<Intent> runStartedServices() {
		List<Intent> other = new ArrayList<Intent>();
		ShadowApplication shadow = shadowOf(app.getApplication());
		for (Intent i; (i = shadow.getNextStartedService()) != null;) {
			if (i.getComponent() == null) {
				other.add(i);
				continue;
			}
			Class<? extends Service> c = i.getComponent().getClassName().equals(C2DMControlService.class.getName())
					? C2DMControlService.class : C2dmReceiverService.class;
			Robolectric.buildService(c, i).create().startCommand(0, 1);
			receiverServiceRan |= c == C2dmReceiverService.class;
		}
		return other;
	}

	/** The C2DM service's part: the registration id; returns what the push server recorded. */
	private JSONObject register(String token) throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("registration_id", token));
		for (int i = 0; i < 500; i++) {
			AppBridge.run(app, 20);
			for (JSONObject r : PushServer.registrations) {
				if (token.equals(r.optString("deviceToken")) && broadcast("registration_id") != null
						&& new MPushNotificationFeedback(app).getFeedbackUrl() != null) {
					return r;
				}
			}
		}
		throw new AssertionError("no registration of " + token);
	}

	/** The C2DM service's part: a message; then runs the receiver service the app starts. */
	private void receive(String from, String title, String text, String trackingId) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("from", from).putExtra("AlertTitle", title)
				.putExtra("AlertText", text).putExtra("t", trackingId));
		receiverServiceRan = false;
		for (int i = 0; i < 500 && !receiverServiceRan; i++) {
			AppBridge.run(app, 20);
			runStartedServices();
		}
		AppBridge.run(app, 100);
	}

	/** The feedback entry the push server recorded with the tracking id (none: without one). */
	private JSONObject feedback(String trackingId) {
		for (int i = 0; i < 500; i++) {
			AppBridge.run(app, 20);
			for (JSONObject f : PushServer.feedback) {
				if (Objects.equals(trackingId, f.optString("trackingId", null))) {
					return f;
				}
			}
		}
		return null;
	}

	/** The last broadcast on the configured registration action that carries the extra. */
	private Intent broadcast(String extra) {
		Intent found = null;
		for (Intent i : shadowOf(app.getApplication()).getBroadcastIntents()) {
			if ("com.wellevel.hangou8prod.C2DM_REGISTRATION".equals(i.getAction()) && i.hasExtra(extra)) {
				found = i;
			}
		}
		return found;
	}
}
