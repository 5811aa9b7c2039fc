/*
 * Checks the "Notification" service's alert and confirm. Each call is sent from the page and the
 * main looper is run until Robolectric records the latest AlertDialog. The test reads that
 * dialog's title, message and button labels, clicks a button, and awaits the callback JS, whose
 * message is the pressed button's number. With null title and labels, the app's localized default
 * strings take their place.
 */
package com.solvador.command.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solvador.testsupport.AppBridge;
import com.solvador.testsupport.PageCalls;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Service "Notification": the page's alert and confirm show native dialogs; the pressed button
 * comes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private __Template__ app;

	/** Sends the call and returns the dialog it shows. */
	private AlertDialog show(String action, String callbackId, String args) throws Exception {
		// The call is only sent here, so the dialog has to be shown by running the main looper for
		// 50 ms before it can be read.
		PageCalls.send(app, "Notification", action, callbackId, args);
		AppBridge.run(app, 50);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int button) {
		return dialog.getButton(button).getText().toString();
	}

	@Test
	public void alertAndConfirmReportThePressedButton() throws Exception {
		app = AppBridge.start();
		// The arguments are message, title and button label, in that order.
		AlertDialog alert = show("alert", "a1", "[\"Saved\",\"Note\",\"Fine\"]");
		assertEquals("Note", shadowOf(alert).getTitle());
		assertEquals("Saved", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The alert's single button is reported as 0.
		assertEquals("javascript:mxpCore.callbackSuccess('a1',{\"status\":1,\"message\":0,\"keepCallback\":false});",
				PageCalls.await(app, "a1"));

		// Confirm splits its labels on commas and puts them on the positive, neutral and negative
		// buttons in that order. The page gets the pressed label's 1-based place, so pressing
		// "Later" returns 3.
		AlertDialog confirm = show("confirm", "c1", "[\"Delete?\",\"Files\",\"Yes,No,Later\"]");
		assertEquals("Yes", text(confirm, DialogInterface.BUTTON_POSITIVE));
		assertEquals("No", text(confirm, DialogInterface.BUTTON_NEUTRAL));
		assertEquals("Later", text(confirm, DialogInterface.BUTTON_NEGATIVE));
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("javascript:mxpCore.callbackSuccess('c1',{\"status\":1,\"message\":3,\"keepCallback\":false});",
				PageCalls.await(app, "c1"));
	}

	/** No title or labels from the page (JSON null): the mxp_notification_* strings stand in. */
	@Test
	public void missingTitleAndLabelsTakeTheLocalizedDefaults() throws Exception {
		app = AppBridge.start();
		AlertDialog alert = show("alert", "a2", "[\"Hi\",null,null]");
		assertEquals("Alert", shadowOf(alert).getTitle());
		assertEquals("OK", text(alert, DialogInterface.BUTTON_POSITIVE));
		// This press is not awaited: only the dialog's defaults matter here.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog confirm = show("confirm", "c2", "[\"Sure?\",null,null]");
		assertEquals("Confirm", shadowOf(confirm).getTitle());
		assertEquals("OK", text(confirm, DialogInterface.BUTTON_POSITIVE));
		assertEquals("Cancel", text(confirm, DialogInterface.BUTTON_NEUTRAL));
		// The default "Cancel" label sits on the neutral button, second place, so it reports 2.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("javascript:mxpCore.callbackSuccess('c2',{\"status\":1,\"message\":2,\"keepCallback\":false});",
				PageCalls.await(app, "c2"));
	}
}
