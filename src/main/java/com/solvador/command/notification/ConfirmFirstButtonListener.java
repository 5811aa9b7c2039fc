/*
 * Handles the positive button, which carries the first label: it dismisses the dialog and reports
 * 1, so results are 1-based label positions.
 */
package com.solvador.command.notification;

import android.content.DialogInterface;

import mobile.tech.core.api.PluginResult;

final class ConfirmFirstButtonListener implements DialogInterface.OnClickListener {

    private ConfirmTask task;

    ConfirmFirstButtonListener(ConfirmTask task){
        this.task = task;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 1));
    }

}
