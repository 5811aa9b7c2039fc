package com.solvador.command;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * <pre>
 * OrientationObserver observes the automatic screen rotation setting. This is a content observer
 * and updates the MXPBaseActivity orientation accordingly.
 * </pre>
 */
final class OrientationObserver extends ContentObserver {
	private MXPBaseActivity activity;

	/**
	 * OrientationObserver constructor.
	 * @param activity the activity
	 * @param handler the handler
	 */
	OrientationObserver(MXPBaseActivity activity, Handler handler) {
		super(handler);

		this.activity = activity;
	}

	/**
	 * Called when the automatic screen rotation setting changes.
	 * 
	 * @param selfChange
	 *            flag passed by the content observer framework
	 */
	@Override
	public final void onChange(boolean selfChange) {
		if (Settings.System.getInt(activity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {

			if (OrientationState.getOrientation() == -1 || OrientationState.getOrientation() == 2 || OrientationState.getOrientation() == 3)
				OrientationState.setOrientation(-1);

			activity.setRequestedOrientation(OrientationState.getOrientation());

			OrientationState.setOrientationLocked(false);

		} else {
			if (!OrientationState.isOrientationLocked()) {

				if (OrientationState.getOrientation() == -1 || OrientationState.getOrientation() == 2 || OrientationState.getOrientation() == 3)
					OrientationState.setOrientation(-1);

				activity.setRequestedOrientation(activity
						.getScreenOrientation());

				OrientationState.setOrientationLocked(true);
			}
		}
	}

}
