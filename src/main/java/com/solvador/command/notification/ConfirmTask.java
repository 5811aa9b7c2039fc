/*
 * Builds and shows a non-cancelable confirm dialog with up to three buttons, as a Runnable for the
 * UI thread. Each label passes through LocalizedResources.resolveString before use. Each button
 * gets its own listener that answers through this task's callback with the button's 1-based
 * position.
 */
package com.solvador.command.notification;

import android.app.AlertDialog;

import com.solvador.util.LocalizedResources;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.MXPCoreInterface;

final class ConfirmTask implements Runnable {

    private MXPCoreInterface mxpCore;
    private Notification notification;

    private String message;
    private String title;
    private String[] buttons;

    final CallbackContext callback;

    ConfirmTask(Notification notification, final MXPCoreInterface mxpCore, String message, String title,
                String[] buttons, final CallbackContext callback) {
        this.mxpCore = mxpCore;
        this.message = message;
        this.title = title;
        this.buttons = buttons;
        this.callback = callback;
    }

    @Override
    final public void run() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(mxpCore.getActivity());

        dlg.setMessage(message);
        dlg.setTitle(title);
        dlg.setCancelable(false);

        // Labels map to slots by index: the first goes to positive, the second to neutral and the
        // third to negative, and any beyond the third are dropped. Example: ["Yes","No"] gives a
        // positive and a neutral button that return 1 and 2, with no negative button.
        if(buttons.length>0){
            dlg.setPositiveButton(LocalizedResources.getInstance().resolveString(buttons[0]), new ConfirmFirstButtonListener(ConfirmTask.this));
        }
        if(buttons.length>1){
            dlg.setNeutralButton(LocalizedResources.getInstance().resolveString(buttons[1]), new ConfirmNeutralListener(ConfirmTask.this));
        }
        if(buttons.length>2){
            dlg.setNegativeButton(LocalizedResources.getInstance().resolveString(buttons[2]), new ConfirmNegativeListener(ConfirmTask.this));
        }

        dlg.setOnCancelListener(new ConfirmCancelListener(ConfirmTask.this));

        // A finishing activity gets no dialog, so the callback then receives nothing.
        if (!mxpCore.getActivity().isFinishing()) {
            dlg.create();
            dlg.show();
        }
    }
}
