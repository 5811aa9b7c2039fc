package com.solvador.command;

import com.wellevel.mxp.module.pushnotification.MPushNotificationFeedback;

/**
 * PushFeedbackRetryRunnable class for executing the push feedback in the thread.
 */
final class PushFeedbackRetryRunnable implements Runnable {
	private MPushNotificationFeedback feedback = null;
	private MxpBaseDelegator delegator = null;
	
	/**
	 * Constructor
	 */
	PushFeedbackRetryRunnable(MxpBaseDelegator deleProxy, MPushNotificationFeedback feedback) {
		this.feedback = feedback;
	}
	

	/**
	 * The run method of the class to execute the runnable when it's dispatched.
	 */
	@Override
	public final void run() {
		this.feedback.sendPushFeedbackData();
	}
}
