/*
 * Restarts the spinner's rotation each time the view this listener is attached to changes its
 * layout.
 */
package com.solvador.r2client.engine;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

final class SpinnerLayoutListener implements View.OnLayoutChangeListener {
	private ImageView spinner;
	private RotateAnimation animation;
	
	private R2DeviceEngine engine;
	
	SpinnerLayoutListener(R2DeviceEngine engine, RotateAnimation animation, ImageView spinner) {
		this.animation = animation;
		this.spinner = spinner;
	}
	
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Resetting first makes the rotation begin again from its first frame instead of
		// continuing from wherever it stopped.
		animation.reset();
	    spinner.startAnimation(animation);
	}
}
