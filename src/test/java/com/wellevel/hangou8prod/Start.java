package com.wellevel.hangou8prod;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.DeviceOnAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start command (README "Start the app"): plays the host under Robolectric. It starts the
 * stand-in server, builds and resumes the launcher activity through the real MXPApplication,
 * lets the app run and prints what it shows: the URLs loaded into its web view, the dialogs and
 * the notifications. Not a test (its name matches no surefire pattern): run it with
 * {@code mvn -B -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// MDM: the DeviceON agent app (stand-in), installed on the device
		DeviceOnAgent.install();
		__Template__ app = AppBridge.start();
		AppBridge.run(app, 2000);
		System.out.println("page: " + AppBridge.page(app));
		System.out.println("web view's last load: " + shadowOf(app.appView).getLastLoadedUrl());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			String state = dialog.isShowing() ? "showing" : "closed";
			if (dialog instanceof AlertDialog) {
				System.out.println("dialog (" + state + "): " + shadowOf((AlertDialog) dialog).getTitle() + " / "
						+ shadowOf((AlertDialog) dialog).getMessage());
			} else {
				System.out.println("dialog (" + state + "): " + dialog);
			}
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// MDM: the page's check with DeviceON, made for it (no page JavaScript runs here); the
		// agent's signature check refuses the stand-in, so the answer is false
		System.out.println("MDM hasPermission: " + AppBridge.exec(app, "BMDM", "hasPermission", "mdm1", "[]"));
	}
}
