package com.solvador.command;

/**
 * Update the progress dialog in a UI thread.
 */
final class ProgressUpdateRunnable implements Runnable {
	private ResourceUpdateListener owner = null;
	private int current;
	private int total;

	/**
	 * Constructor
	 */
	ProgressUpdateRunnable(ResourceUpdateListener owner, int current, int total) {
		this.owner = owner;
		this.current = current;
		this.total = total;
	}

	/**
	 * The run method of the class to execute the runnable when it's dispatched.
	 */
	@Override
	public final void run() {
		if (owner.owner.delegator.mxp != null) {
			if (owner.owner.delegator.progress != null) {
				owner.owner.delegator.progress.setMax(100);
				owner.owner.delegator.progress
						.setProgress((int) (((double) current / total) * 100));
			}
		}
	}
}
