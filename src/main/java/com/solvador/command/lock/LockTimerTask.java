package com.solvador.command.lock;

/**
 * Runs when the lock timer fires: locks the current activity unless it is already locked.
 */
final class LockTimerTask implements Runnable {

	private LockManager owner;

	LockTimerTask(LockManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (!LockPlugin.isLocked && owner.activity != null && !owner.activity.isFinishing()) {
			new LockPlugin().start(owner.activity);
		}
	}
}
