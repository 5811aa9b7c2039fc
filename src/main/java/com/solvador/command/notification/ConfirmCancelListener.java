/*
 * Handles cancellation of a confirm dialog by dismissing it and sending an OK result of 0, a value
 * distinct from the button results 1 to 3, through the ConfirmTask's callback.
 */
package com.solvador.command.notification;

import android.content.DialogInterface;

import mobile.tech.core.api.PluginResult;

final class ConfirmCancelListener implements DialogInterface.OnCancelListener {

    private ConfirmTask task;

    ConfirmCancelListener(ConfirmTask task){
        this.task = task;
    }

    @Override
    final public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        task.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
    }

}
