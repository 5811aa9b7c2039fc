/*
 * Gives the initialize button pressed feedback. Down darkens the background, up or cancel restores
 * the gray, and only up queues the confirmation dialog on the UI thread.
 */
package com.solvador.r2client.engine;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class InitializeTouchListener implements View.OnTouchListener {

	@Override
	public final boolean onTouch(View v, MotionEvent me) {
		switch(me.getAction()) {
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(Color.parseColor("#999999"));
			
			PopupHelper.activity.runOnUiThread(new InitDialogRunnable(this));
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(Color.parseColor("#999999"));
			break;
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.DKGRAY);
			break;
		}
		
		// Consuming every event, including ACTION_DOWN, is what keeps the later ACTION_UP coming
		// to this listener.
		return true;
	}
	
}
