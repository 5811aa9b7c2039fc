/*
 * Runnable that starts the owner's localAnimationDrawable, which must already be set when it runs.
 */
package com.solvador.command.loading;

final class ProgressStarter implements Runnable {

	private LoadingPlugin owner;

	ProgressStarter(LoadingPlugin owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.localAnimationDrawable.start();
	}
}
