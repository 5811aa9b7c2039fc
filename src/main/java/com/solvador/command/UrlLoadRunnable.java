package com.solvador.command;

/**
 * Runnable that loads a url to the AppView.
 */
final class UrlLoadRunnable implements Runnable{
	private String url;
	private MxpBaseDelegator delegator;

	/**
	 * Runnable object to load a url to the AppView.
	 * 
	 * @param delegator
	 *            The instance of the MxpBaseDelegator that this command is related
	 *            to.
	 * @param url
	 *            The Url being loaded into the AppView.
	 */
	UrlLoadRunnable(MxpBaseDelegator delegator, String url) {
		this.delegator = delegator;
		this.url = url;
	}

	@Override
	public final void run() {
		delegator.mxp.loadUrl(url);
	}
}
