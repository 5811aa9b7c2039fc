/*
 * Starts the local server and then the app before each test, and drives the app's plugins. JS
 * bridge calls go through AppBridge.exec, and the callback JavaScript it returns is asserted.
 * JPush is played by sending the NOTIFICATION_RECEIVED broadcast; the app's receiver turns it into
 * a posted notification, which jpush polls for. The notification's saved content intent is then
 * fed back, either as a new start or as onNewIntent, to check that the page gets the push
 * parameters. Share tests check the chooser intent and the line the WeChat API logs under WXAPI.
 */
package com.wellevel.mobile.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.__Template__;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The app's own bridge plugins from its start: JS plugins through the web view's bridge, JPush
 * broadcasts (the JPush service can't be had; the test sends what it would) to the manifest's
 * MyReceiver, WeChat through its stand-in, images from the stand-in shop host.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	/**
	 * One test replaces it with a second start made from the notification's intent, so the later
	 * calls in that test go to the new activity.
	 */
	private __Template__ app;

	static {
		// as on Android, URLConnection.getContent() is the stream (the JVM's makes an AWT image source of a JPEG)
		try {
			// URLConnection accepts a content handler factory only once per JVM and throws an
			// Error on a second set. Catching that Error lets the static block run again in each
			// Robolectric sandbox. The handler returns the raw stream for every content type, so
			// image code that reads getContent() gets bytes.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier sandbox of this JVM
		}
	}

	@Before
	public void start() throws Exception {
		StandInServer.start();
		app = AppBridge.start();
	}

	@Test
	public void theStartInitsTheCampaignTrackerWithTheConfiguredAppId() {
		// The first entry under the tracker's tag is its init line: the package, the configured
		// appId and an empty channel.
		assertEquals("init com.wellevel.hangou8prod appId=YOUR_TALKINGDATA_APP_ID channel=",
				ShadowLog.getLogsForTag("TalkingDataAppCpa").get(0).msg);
	}

	@Test
	public void aProgressDialogShowsWhileTheStartPageLoads() {
		// The last shown dialog is taken as the progress dialog. By the time the start returns it
		// is no longer showing, while its content view still holds a ProgressBar as its first
		// child.
		Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		assertTrue(progress.findViewById(android.R.id.content) != null && !progress.isShowing());
		assertTrue(((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
	}

	@Test
	public void copiedTextIsOnTheClipboard() throws Exception {
		// copy takes the text as its only argument; the test checks both the success callback and
		// the clipboard's first item.
		String js = AppBridge.exec(app, "CopyPlugin", "copy", "cp1", "[\"order 42\"]");

		assertTrue(js, js.startsWith("javascript:mxpCore.callbackSuccess('cp1'"));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("order 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aJPushNotificationOpensTheAppWhosePageGetsItsUrl() throws Exception {
		// Kind "1" with an empty image URL; the posted notification has the broadcast's title, a
		// registered channel and a content intent aimed at the launcher activity.
		Notification n = jpush(7, "1", "http://127.0.0.1:18080/shop/app/event.html", "");

		assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel(n.getChannelId()));
		// The PendingIntent's saved intent is the one a tap would deliver, so it can be passed to
		// AppBridge.start as the launch intent.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(__Template__.class.getName(), open.getComponent().getClassName());

		app = AppBridge.start(open);
		String js = AppBridge.exec(app, "GetIntentParamPlugin", "get", "gp1", "[]");
		assertTrue(js, js.startsWith("javascript:mxpCore.callbackSuccess('gp1'"));
		// The URL is escaped twice: JSON turns each slash into \/ inside the intent parameters'
		// string, and that JSON sits quoted inside the callback's message, so every backslash and
		// quote is escaped again.
		assertTrue(js, js.contains("\\\"key_url\\\":\\\"http:\\\\\\/\\\\\\/127.0.0.1:18080\\\\\\/shop\\\\\\/app\\\\\\/event.html\\\""));
		assertTrue(js, js.contains("\\\"push_gubun\\\":\\\"1\\\""));
	}

	@Test
	public void aJPushNotificationTappedWhileTheAppRunsTellsThePage() throws Exception {
		Intent open = shadowOf(jpush(6, "2", "http://127.0.0.1:18080/shop/app/new.html", "").contentIntent).getSavedIntent();

		// mInstrumentation is a private field of the activity; pausing before onNewIntent follows
		// the order Android uses when a running activity receives a new intent.
		Instrumentation host = ReflectionHelpers.getField(app, "mInstrumentation");
		host.callActivityOnPause(app);
		host.callActivityOnNewIntent(app, open);
		AppBridge.run(app, 20);
		// The activity answers the new intent by loading a JavaScript call into the web view; the
		// page then fetches the new parameters through GetIntentParamPlugin.get, which the next
		// lines do on its behalf.
		assertEquals("javascript:getIntentParamNewIntent()", shadowOf(app.appView).getLastLoadedUrl());
		String js = AppBridge.exec(app, "GetIntentParamPlugin", "get", "gp2", "[]");
		assertTrue(js, js.contains("new.html") && js.contains("\\\"push_gubun\\\":\\\"2\\\""));
	}

	@Test
	public void sharingToWeChatFromTheChooserSendsTheShopsPage() throws Exception {
		// A share activity under the com.tencent.mm package is registered for ACTION_SEND with
		// text/plain, so the app's chooser query finds it.
		ResolveInfo wechat = new ResolveInfo();
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
		wechat.nonLocalizedLabel = "WeChat";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), wechat);

		// The arguments are an item code, the page URL, title, description, a flag and an image
		// URL; the logged message carries the 3rd, 4th and 2nd as title, description and url.
		String js = AppBridge.exec(app, "SharePopupPlugin", "sharePage", "sh1", "[\"123456789\", "
				+ "\"http://127.0.0.1:18080/shop/app/p.html\", \"Mall\", \"Blue shirt\", \"false\", "
				+ "\"http://127.0.0.1:18080/shop/images/goods/6789/123456789_t.jpg\"]");
		assertTrue(js, js.startsWith("javascript:mxpCore.callbackSuccess('sh1'"));
		// The started activity is a chooser: its EXTRA_INTENT targets WechatActivity, and its
		// first initial intent carries action "sharePage".
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent chat = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(WechatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("sharePage", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getStringExtra("action"));

		// Building WechatActivity with the chooser's inner intent plays the user's pick. The loop
		// keeps running the app, up to 500 times, until a WXAPI log line appears.
		Robolectric.buildActivity(WechatActivity.class, chat).setup();
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("WXAPI").isEmpty(); i++) {
			AppBridge.run(app, 20);
		}
		String sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
		assertTrue(sent, sent.contains("app=WECHAT_APP_ID_DEV scene=0 title=Mall description=Blue shirt"
				+ " url=http://127.0.0.1:18080/shop/app/p.html"));
		assertTrue(sent, !sent.endsWith(" thumb=0"));
	}

	@Test
	public void aNonNumericPushKindStillGivesAPlainNotification() throws Exception {
		// A non-numeric kind still posts a notification: its intent keeps "event" as push_gubun,
		// and no style template is set even though an image URL is given.
		Notification n = jpush(8, "event", "http://127.0.0.1:18080/shop/app/e.html", "http://127.0.0.1:18080/shop/e.jpg");

		assertEquals("event", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("push_gubun"));
		assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
	}

	@Test
	public void kindFiveShowsTheImageFromKeyImg() throws Exception {
		// Kind "5" shows the key_img image: the notification carries the BigPictureStyle template
		// and a picture in its extras.
		Notification n = jpush(9, "5", "http://127.0.0.1:18080/shop/app/e.html", "http://127.0.0.1:18080/shop/|big.jpg");

		assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
	}

	@Test
	public void aWeChatShareReachesWeChatWithItsTitleAndPage() throws Exception {
		// sharePage here takes one bracketed string of &-separated fields: item code, title,
		// description and a flag. The logged URL is built from the item code as the goodscode
		// query parameter.
		String js = AppBridge.exec(app, "WechatPlugin", "sharePage", "wx1", "[\"[123456789&Mall&Blue shirt&true]\"]");

		assertTrue(js, js.startsWith("javascript:mxpCore.callbackSuccess('wx1'"));
		String sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
		assertTrue(sent, sent.contains("app=WECHAT_APP_ID_PROD scene=1 title=Mall description=Blue shirt"
				+ " url=http://127.0.0.1:18080/shop/app/pages/main/main.html?goodscode=123456789"));
		assertTrue(sent, !sent.endsWith(" thumb=0"));
	}

	/** JPush's part: its NOTIFICATION_RECEIVED broadcast; returns the notification the app posted. */
	private Notification jpush(int id, String kind, String url, String img) throws Exception {
		// Targeted at the app's own package with its package name as category. The extras JSON
		// carries push_gubun, key_url and key_img, which come back in the notification's intent.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Sale").putExtra(JPushInterface.EXTRA_ALERT, "Half price")
				.putExtra(JPushInterface.EXTRA_EXTRA, new org.json.JSONObject().put("push_gubun", kind)
						.put("key_url", url).put("key_img", img).toString()));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after the broadcast has been handled, so the loop runs the
		// app 20 at a time, up to 500 times, and fails naming the id if none appears.
		for (int i = 0; i < 500; i++) {
			AppBridge.run(app, 20);
			if (shadowOf(manager).getNotification(id) != null) {
				return shadowOf(manager).getNotification(id);
			}
		}
		throw new AssertionError("no notification " + id);
	}
}
