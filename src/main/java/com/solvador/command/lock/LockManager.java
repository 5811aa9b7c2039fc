package com.solvador.command.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solvador.command.MXPBaseActivity;

/**
 * The lock timer: it runs for pref "mxp_lock_timeout" seconds (none when that is 0) and, when it
 * fires, locks the activity last given to getInstance. MXPBaseActivity restarts it on each user
 * interaction.
 */
public final class LockManager {

	private static LockManager instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LockTimerTask lockTask = new LockTimerTask(this);
	private Context context;
	MXPBaseActivity activity;

	public static synchronized LockManager getInstance(Context context) {
		if (instance == null) {
			instance = new LockManager();
		}
		instance.context = context.getApplicationContext();
		if (context instanceof MXPBaseActivity) {
			instance.activity = (MXPBaseActivity) context;
		}
		return instance;
	}

	public void startTimer() {
		int timeout = PreferenceManager.getDefaultSharedPreferences(context).getInt("mxp_lock_timeout", 0);
		if (timeout > 0) {
			handler.postDelayed(lockTask, timeout * 1000L);
		}
	}

	public void stopTimer() {
		handler.removeCallbacks(lockTask);
	}
}
