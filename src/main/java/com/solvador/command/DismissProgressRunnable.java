package com.solvador.command;

/**
 * Dismisses the progress dialog in a UI thread.
 */
final class DismissProgressRunnable implements Runnable {
	private ResourceUpdateThread owner = null;

	/**
	 * Constructor
	 */
	DismissProgressRunnable(ResourceUpdateThread owner) {
		this.owner = owner;
	}

	/**
	 * The run method of the class to execute the runnable when it's dispatched.
	 */
	@Override
	public final void run() {
		if (owner.delegator.progress != null) {
			owner.delegator.progress.dismiss();
			owner.delegator.progress = null;
		}
	}
}
