/*
 * Swipes on a view toggle the side popup from PopupHelper. A left swipe builds or reuses the
 * popup, shows it and calls engine.adjustDimmingOnly(true). A right swipe dismisses it and passes
 * false. Any touch while the popup is showing closes it before the event reaches swipe detection.
 */
package com.solvador.r2client.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

final class DimmingTouchLayoutAlt extends SwipeTouchListener {
	private R2DeviceEngine engine;
	
	DimmingTouchLayoutAlt(R2DeviceEngine engine, Context context) {
		super(context);
		this.engine = engine;
	}	
	
	@Override
	public final void onSwipeLeft() {
		PopupHelper.createPopup(engine.mxp);
		PopupHelper.showPopup();
		engine.adjustDimmingOnly(true);
	}
	
	@Override
	public final void onSwipeRight() {
		PopupHelper.dismissPopup();
		engine.adjustDimmingOnly(false);
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent me) {
		if(PopupHelper.getPopup() != null && PopupHelper.getPopup().isShowing()) {
			PopupHelper.dismissPopup();
			engine.adjustDimmingOnly(false);
		}
		
		return super.onTouch(v, me);
	}
}
