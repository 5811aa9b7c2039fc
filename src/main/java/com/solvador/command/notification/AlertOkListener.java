/*
 * Handles the alert's only button: dismisses the dialog, then sends an OK result carrying 0
 * through the callback held by the AlertTask it was built with.
 */
package com.solvador.command.notification;

import android.content.DialogInterface;

import mobile.tech.core.api.PluginResult;

final class AlertOkListener implements DialogInterface.OnClickListener {

    private AlertTask task;

    AlertOkListener(AlertTask task){
        this.task = task;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
    }

}
