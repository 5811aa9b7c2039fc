package com.solvador.command;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.solvador.log.MxpLogger;

/**
 * LongClickListener emulates a held shift key on the app view when it is long clicked,
 * falling back to dispatching a shift key down event if WebView.emulateShiftHeld is unavailable.
 */
final class LongClickListener implements View.OnLongClickListener {
	private MxpBaseDelegator delegator = null;
	
	LongClickListener(MxpBaseDelegator delegator) {
		this.delegator = delegator;
	}
	
	/**
	 * Custom on long click listener.
	 * 
	 * @param v
	 *            view
	 */
	@Override
	public final boolean onLongClick(View v) {
		try {
			WebView.class.getMethod("emulateShiftHeld").invoke(this.delegator.appView);
		} catch (Exception e) {
			MxpLogger.system(e.toString());
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(this.delegator.appView);
		}
		return false;

	}
}
