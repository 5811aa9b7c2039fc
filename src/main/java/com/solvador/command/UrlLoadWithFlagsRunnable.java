package com.solvador.command;

/**
 * UrlLoadWithFlagsRunnable is a runnable that loads a url with an int value
 */
final class UrlLoadWithFlagsRunnable implements Runnable {
	private String url;
	private int flags;
	private MxpBaseDelegator delegator;

	/**
	 * Runnable object to load a url to the AppView.
	 * 
	 * @param delegator
	 *            The instance of the MxpBaseDelegator that this command is related
	 *            to.
	 * @param url
	 *            The Url being loaded into the AppView.
	 * @param flags
	 *            The int value passed to loadUrl with the url.
	 */
	UrlLoadWithFlagsRunnable(MxpBaseDelegator delegator, String url, int flags) {
		this.delegator = delegator;
		this.url = url;
		this.flags = flags;
	}

	@Override
	public final void run() {
		delegator.mxp.loadUrl(url, flags);
	}

}
