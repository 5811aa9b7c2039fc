/*
 * Starts the controller's image view background animation as it is, leaving its looping setting
 * unchanged.
 */
package com.solvador.command.loading;

import android.graphics.drawable.AnimationDrawable;

final class LoadingBackgroundStarter implements Runnable {

	private MXPLoadingViewController controller;

	LoadingBackgroundStarter(MXPLoadingViewController controller){
		this.controller = controller;
	}

	@Override
	public final void run() {
		AnimationDrawable myAni = (AnimationDrawable)this.controller.imageView.getBackground();
		// start has no effect while the animation is already running.
		myAni.start();
	}
}
