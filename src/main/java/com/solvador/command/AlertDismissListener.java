package com.solvador.command;

import android.content.DialogInterface;

/**
 * This class implements the on click listener for the alert dialog used for
 * dismissing the specific alert dialog.
 */
final class AlertDismissListener implements DialogInterface.OnClickListener
{
	private AlertRunnable owner = null;
	
	/**
	 * Constructor
	 */
	AlertDismissListener(AlertRunnable owner)
	{
		this.owner = owner;
	}
	/**
	 * On click event handler that dismisses the alert dialog.
	 *
	 * @param dialog the dialog to handle
	 * @param which which button has been selected
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (owner.finishOnClose) {
			owner.delegator.mxp.endActivity();
		}
	}
}
