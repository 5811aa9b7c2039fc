/*
 * Click listener that cancels the dialog its button belongs to; the hybrid layout error alert uses
 * it for Close.
 */
package com.solvador.command;

import android.content.DialogInterface;

/**
 * Listener when clicking cancel button.
 */
final class CancelClickListener implements
		DialogInterface.OnClickListener {
	private HybridLayoutErrorRunnable owner;

	CancelClickListener(HybridLayoutErrorRunnable owner) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
