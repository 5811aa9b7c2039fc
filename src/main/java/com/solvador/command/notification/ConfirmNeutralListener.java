/*
 * Handles the neutral button, which carries the second label: it dismisses the dialog and reports
 * 2 through the ConfirmTask's callback.
 */
package com.solvador.command.notification;

import android.content.DialogInterface;

import mobile.tech.core.api.PluginResult;

final class ConfirmNeutralListener implements DialogInterface.OnClickListener {

    private ConfirmTask task;

    ConfirmNeutralListener(ConfirmTask task){
        this.task = task;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 2));
    }

}
