/*
 * Runnable that makes the owner's loading image animation loop and restarts it from its first
 * frame.
 */
package com.solvador.command.loading;

import android.graphics.drawable.AnimationDrawable;

final class LoadingAnimationRestarter implements Runnable {

	private LoadingPlugin owner;

	LoadingAnimationRestarter(LoadingPlugin owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Throws ClassCastException if the background is not an AnimationDrawable; setVisible with
		// restart true rewinds to frame zero.
		AnimationDrawable aniDrawable = (AnimationDrawable)owner.imageView.getBackground();
		aniDrawable.setOneShot(false);
		aniDrawable.setVisible(true, true);
		aniDrawable.start();
	}
}
