package com.solvador.command;

import com.solvador.util.LocalizedResources;

/**
 * Runnable to run on ui thread for a not found error
 */
final class ErrorPageRunnable implements Runnable {
	/**
	 * Class constructor used to initiate an error and correctly display an
	 * alert.
	 * @param delegator the MxpBaseDelegator
	 */
	ErrorPageRunnable(MxpBaseDelegator delegator) {
		this.delegator = delegator;
	}

	private MxpBaseDelegator delegator;

	/**
	 * The run method of the class to execute the runnable when it's dispatched.
	 */
	@Override
	public final void run() {
		String errorTitle = LocalizedResources.getInstance()
				.getString(
						"mxp_errorpage_alertTitle_error");
		String errorMsg = LocalizedResources
				.getInstance()
				.getString(
						"mxp_errorpage_alertMsg_notfound");
		String btnMsg = LocalizedResources
				.getInstance()
				.getString(
						"mxp_errorpage_alertBtn_ok");

		delegator.mxp.displayError(errorTitle, errorMsg,
				btnMsg, false);		
	}
}
