/*
 * Gives the refresh button pressed feedback: down darkens it, and up or cancel restores the gray.
 * On up it reloads the activity's app view, closes the side popup and queues full opacity for the
 * window. Returning true keeps the gesture's later events coming to this listener.
 */
package com.solvador.r2client.engine;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class RefreshTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View v, MotionEvent me) {
		
		switch(me.getAction()) {
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(Color.parseColor("#999999"));
			PopupHelper.activity.getAppView().reload();
			PopupHelper.dismissPopup();
			PopupHelper.setDimmed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(Color.parseColor("#999999"));
			break;
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.DKGRAY);
			break;
		}
		
		return true;
	}
}
