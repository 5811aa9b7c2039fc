/*
 * Runnable that starts the owner's current animation drawable; LoadingPlugin posts it 100 ms late
 * on old SDKs.
 */
package com.solvador.command.loading;

final class AnimationStarter implements Runnable {

	private LoadingPlugin owner;
	
	AnimationStarter(LoadingPlugin owner_) {
		this.owner = owner_;
	}
	
	@Override
	public final void run () {
		this.owner.localAnimationDrawable.start();
	}
}
