package com.solvador.command.lock;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.app.MXPAppContextPlugin;
import com.solvador.util.LocalizedResources;

/**
 * The passcode lock. With pref "mxp_lock_mode" on and a passcode stored under
 * "mxp_lock_passcode", the lock timer runs while the app is in the foreground; when it fires the
 * screen is locked until the stored passcode is entered.
 */
public class LockPlugin extends MXPAppContextPlugin {

	/**
	 * True while the passcode prompt is up.
	 */
	public static boolean isLocked = false;

	@Override
	public boolean onAppForeground(MXPBaseActivity activity) {
		if (!isLocked && isLockSet(activity)) {
			LockManager.getInstance(activity).stopTimer();
			LockManager.getInstance(activity).startTimer();
		}
		return true;
	}

	@Override
	public boolean onAppBackground(MXPBaseActivity activity) {
		LockManager.getInstance(activity).stopTimer();
		return true;
	}

	/**
	 * Locks the activity and asks for the passcode, when lock mode is on and a passcode is stored.
	 */
	public void start(MXPBaseActivity activity) {
		if (!isLockSet(activity)) {
			return;
		}
		isLocked = true;
		LockManager.getInstance(activity).stopTimer();
		askPasscode(activity, "mxp_lock_enter_passcode");
	}

	void askPasscode(MXPBaseActivity activity, String messageKey) {
		LocalizedResources res = LocalizedResources.getInstance();
		EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(activity)
				.setTitle(res.getString("mxp_lock_passcode"))
				.setMessage(res.getString(messageKey))
				.setView(input)
				.setCancelable(false)
				.setPositiveButton(res.getString("mxp_lock_err_alertBtn_ok"), new PasscodeCheckListener(this, activity, input))
				.show();
	}

	/**
	 * Unlocks and restarts the timer when the passcode matches; otherwise asks again.
	 */
	void checkPasscode(MXPBaseActivity activity, String passcode) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		if (passcode.equals(pref.getString("mxp_lock_passcode", ""))) {
			isLocked = false;
			LockManager.getInstance(activity).startTimer();
		} else {
			askPasscode(activity, "mxp_lock_incorrect");
		}
	}

	private static boolean isLockSet(MXPBaseActivity activity) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		return pref.getBoolean("mxp_lock_mode", false) && !"".equals(pref.getString("mxp_lock_passcode", ""));
	}
}
