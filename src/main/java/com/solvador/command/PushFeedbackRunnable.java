package com.solvador.command;

import com.wellevel.mxp.module.pushnotification.MPushNotificationFeedback;

/**
 * Generic runnable class for executing the push feedback in the thread.
 */
final class PushFeedbackRunnable implements Runnable {
	private MPushNotificationFeedback feedback = null;
	private MxpBaseDelegator delegator = null;
	
	/**
	 * Constructor
	 */
	PushFeedbackRunnable(MxpBaseDelegator deleProxy, MPushNotificationFeedback feedback) {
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
