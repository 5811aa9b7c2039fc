/*
 * Builds and shows a one-button, non-cancelable alert dialog on the activity that the core
 * interface supplies, as a Runnable posted to the UI thread. The OK and cancel listeners both
 * receive this task and answer through its callback field, so the caller gets result 0 either way.
 */
package com.solvador.command.notification;

import android.app.AlertDialog;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.MXPCoreInterface;

final class AlertTask implements Runnable {

    private MXPCoreInterface mxpCore;
    private Notification notification;

    private String message;
    private String title;
    private String buttonText;

    /**
     * Package-visible so the listeners can send the dialog's result through it.
     */
    final CallbackContext callback;

    AlertTask(Notification notification, final MXPCoreInterface mxpCore, String message, String title, String buttonText, final CallbackContext callback) {
        this.mxpCore = mxpCore;
        this.message = message;
        this.title = title;
        this.buttonText = buttonText;
        this.callback = callback;
    }

    @Override
    final public void run() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(mxpCore.getActivity());

        dlg.setMessage(message);
        dlg.setTitle(title);
        dlg.setCancelable(false);

        dlg.setPositiveButton(buttonText, new AlertOkListener(AlertTask.this));

        dlg.setOnCancelListener(new AlertCancelListener(AlertTask.this));

        // A finishing activity gets no dialog, and then no listener runs, so no result is sent on
        // the callback.
        if (!mxpCore.getActivity().isFinishing()) {
            dlg.create();
            dlg.show();
        }
    }
}
