package com.solvador.command.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.solvador.command.MXPBaseActivity;
import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Service "BLocalNotification": alarms set through the bridge fire at their time (Robolectric's
 * alarm manager on the looper clock), LocalNotificationReceiver posts them, and opening one tells
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	private __Template__ app;

	@Before
	public void setUp() throws Exception {
		// the store keeps the first context it sees; each test has a new application
		Field store = LocalNotificationStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		ShadowAlarmManager.setAutoSchedule(true);
		app = AppBridge.start();
	}

	@After
	public void tearDown() {
		ShadowAlarmManager.reset();
		// the next application's MLocalNotification starts with this store: leave it empty
		app.getSharedPreferences("localNotificationData", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private String call(String action, String callbackId, String args) throws Exception {
		return AppBridge.exec(app, "BLocalNotification", action, callbackId, args);
	}

	private String save(String id, long at, String more) throws Exception {
		return call("save", "s" + id, "[{\"date\":\"" + at + "\",\"id\":\"" + id
				+ "\",\"payload\":{\"alertBody\":\"Wake up\"}" + more + "}]");
	}

	/**
	 * A date the given seconds ahead. Robolectric's alarm manager counts every alarm, RTC ones
	 * too, on the elapsed-realtime clock that the looper advances, so dates are on that clock.
	 */
	private static long at(int seconds) {
		return SystemClock.elapsedRealtime() + seconds * 1000L;
	}

	private static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Saved without userdata, found, posted at its time with title and text, opened: the page hears of it. */
	@Test
	public void savedNotificationFiresAtItsTimeAndOpensThePage() throws Exception {
		long at = at(60);
		assertEquals("javascript:mxpCore.callbackSuccess('sn1',{\"status\":1,\"message\":\"OK\",\"keepCallback\":false});",
				save("n1", at, ""));
		assertTrue(shadowOf(alarms().get(0).operation).isImmutable());
		assertTrue(call("find", "f1", "[\"n1\"]").contains("\"date\":" + at + ",\"payload\":{\"alertBody\":\"Wake up\"}"));

		idle(59);
		assertEquals(0, posted().size());
		idle(2);
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("hangou8", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Wake up", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// a one-shot alarm is gone once it has fired
		assertTrue(call("find", "f2", "[\"n1\"]").startsWith("javascript:mxpCore.callbackError('f2'"));

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		Method onNewIntent = MXPBaseActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
		onNewIntent.setAccessible(true);
		onNewIntent.invoke(app, open);
		AppBridge.run(app, 50);
		assertEquals("javascript:Mxp.fireMessageEvent('localnotification', {\"alertBody\":\"Wake up\",\"userdata\":{}}, false);",
				shadowOf(app.appView).getLastLoadedUrl());
	}

	@Test
	public void removedNotificationDoesNotFire() throws Exception {
		save("n2", at(60), "");
		assertEquals("javascript:mxpCore.callbackSuccess('r2',{\"status\":1,\"message\":\"n2\",\"keepCallback\":false});",
				call("remove", "r2", "[\"n2\"]"));
		idle(120);
		assertEquals(0, posted().size());
		assertTrue(call("findAll", "a2", "[]").contains("\"code\":400"));
	}

	@Test
	public void missingDateIsAnInvalidParameter() throws Exception {
		assertEquals("javascript:mxpCore.callbackError('e1',{\"status\":9,\"message\":{\"code\":100,"
				+ "\"message\":\"The notification settings are not valid.\"},\"keepCallback\":false});",
				call("save", "e1", "[{\"id\":\"x\",\"payload\":{\"alertBody\":\"Hi\"}}]"));
	}

	/** A repeating alarm stays stored and is set again, a minute on from when it fired (real time). */
	@Test
	public void repeatingNotificationIsSetAgain() throws Exception {
		save("n3", at(1), ",\"interval\":\"1\"");
		idle(2);
		assertEquals(1, posted().size());
		assertEquals(1, alarms().size());
		long next = alarms().get(0).triggerAtTime - System.currentTimeMillis();
		assertTrue(next > 55000 && next <= 60000);
		assertTrue(call("find", "f3", "[\"n3\"]").startsWith("javascript:mxpCore.callbackSuccess('f3'"));
	}

	/** A one-shot alarm that passed while the app was gone fires once at the next start, not at every start. */
	@Test
	public void pastOneShotAlarmFiresOnceAfterRestart() throws Exception {
		ShadowAlarmManager.setAutoSchedule(false);
		save("n4", at(1), "");
		// the device restarts: its alarms and pending intents are gone
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms().get(0).operation);
		ShadowPendingIntent.reset();
		ShadowAlarmManager.setAutoSchedule(true);
		MLocalNotification started = new MLocalNotification();
		started.setContext(app.getApplication());
		started.onApplicationCreate(app.getApplication());
		idle(1);
		assertEquals(1, posted().size());
		started.onApplicationCreate(app.getApplication());
		assertEquals(0, alarms().size());
	}

	/** A stored notification saved without a payload does not keep the others from being set again at the next start. */
	@Test
	public void notificationWithoutPayloadDoesNotStopOthersAfterRestart() throws Exception {
		ShadowAlarmManager.setAutoSchedule(false);
		// no payload; a1 comes before b2 in the store
		call("save", "sa1", "[{\"date\":\"" + at(600) + "\",\"id\":\"a1\"}]");
		save("b2", at(600), "");
		assertEquals(2, alarms().size());
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			alarmManager.cancel(alarm.operation);
		}
		ShadowPendingIntent.reset();
		MLocalNotification started = new MLocalNotification();
		started.setContext(app.getApplication());
		started.onApplicationCreate(app.getApplication());
		assertEquals(1, alarms().size());
	}

	/** A notification opens the app at once when it is in front, and is posted when its task is only behind. */
	@Test
	public void appInFrontIsOpenedAtOnce() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, __Template__.class);
		ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		activityManager.setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pid = Process.myPid();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		activityManager.setProcesses(Collections.singletonList(process));
		save("n5", at(1), "");
		idle(2);
		assertEquals(1, posted().size());

		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		save("n6", at(1), "");
		idle(2);
		assertEquals(1, posted().size());
		Intent started = shadowOf(app.getApplication()).getNextStartedActivity();
		assertTrue(started.getBooleanExtra("isLocalNotification", false));
		assertEquals("Wake up", started.getStringExtra("alertBody"));
	}
}
