/*
 * Handles the negative button, which exists only when a third label is given: it dismisses the
 * dialog and reports 3, that label's 1-based position.
 */
package com.solvador.command.notification;

import android.content.DialogInterface;

import mobile.tech.core.api.PluginResult;

final class ConfirmNegativeListener implements DialogInterface.OnClickListener {

    private ConfirmTask task;

    ConfirmNegativeListener(ConfirmTask task){
        this.task = task;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 3));
    }

}
