/*
 * Runnable that sets the owner's loading image animation to loop and starts it again from its
 * first frame.
 */
package com.solvador.command.loading;

import android.graphics.drawable.AnimationDrawable;

final class LoadingAnimationStarter implements Runnable{

	private LoadingPlugin owner;

	LoadingAnimationStarter(LoadingPlugin owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The image view's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable myAni = (AnimationDrawable)owner.imageView.getBackground();
		myAni.setOneShot(false);
		myAni.setVisible(true, true);
		myAni.start();
	}
}
