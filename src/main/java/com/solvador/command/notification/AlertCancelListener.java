/*
 * Handles cancellation of an alert dialog by dismissing it and sending an OK result of 0 through
 * the owning AlertTask's callback, the same value the button sends.
 */
package com.solvador.command.notification;

import android.content.DialogInterface;

import mobile.tech.core.api.PluginResult;

final class AlertCancelListener implements DialogInterface.OnCancelListener {

    private AlertTask task;

    AlertCancelListener(AlertTask task){
        this.task = task;
    }

    @Override
    final public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
    }

}
