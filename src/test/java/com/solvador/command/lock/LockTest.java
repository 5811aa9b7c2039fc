package com.solvador.command.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.solvador.testsupport.AppBridge;
import com.wellevel.hangou8prod.R;
import com.wellevel.hangou8prod.__Template__;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The passcode lock: with lock mode, a passcode and a timeout in the preferences, the lock engages
 * when the timer (restarted on each user interaction) runs out, and only the stored passcode
 * lifts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

	private static AlertDialog enter(__Template__ app, String passcode) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(passcode);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppBridge.run(app, 50);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void lockEngagesAfterTheTimeoutAndRefusesAWrongPasscode() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("mxp_lock_mode", true).putInt("mxp_lock_timeout", 3).putString("mxp_lock_passcode", "2468")
				.commit();
		__Template__ app = AppBridge.start();
		// the MAM sign-in at the start (MXPMAMPlugin in hybridapp.xml) asks for the passcode first
		assertTrue(LockPlugin.isLocked);
		assertFalse(enter(app, "2468").isShowing());

		AppBridge.run(app, 2000);
		app.onUserInteraction();
		AppBridge.run(app, 2000);
		assertFalse(LockPlugin.isLocked);
		AppBridge.run(app, 1500);
		assertTrue(LockPlugin.isLocked);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		AlertDialog again = enter(app, "1357");
		assertTrue(LockPlugin.isLocked);
		assertTrue(again.isShowing());
		assertEquals(app.getString(R.string.mxp_lock_incorrect), shadowOf(again).getMessage());

		assertFalse(enter(app, "2468").isShowing());
		assertFalse(LockPlugin.isLocked);
	}
}
