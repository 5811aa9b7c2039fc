/*
 * Sends the activity's argument to the web page as a Mxp.fireMessageEvent call under the
 * 'webdialog' name.
 */
package com.solvador.command.webdialog;

import com.solvador.command.MxpBaseDelegator;
import com.solvador.command.DelegatorAction;

/**
 * 파라미터를 읽어서 웹페이지로 메세지를 보낸다.
 *
 */
final class JavascriptEventSender implements DelegatorAction {
    private WebDialogActivity activity;

    JavascriptEventSender(WebDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handle(MxpBaseDelegator delegator) {
        // The argument goes in unquoted, so it must already be a JavaScript expression: {"a":1}
        // gives Mxp.fireMessageEvent('webdialog', {"a":1}, true);
        delegator.sendJavascript("Mxp.fireMessageEvent("
                + "'webdialog', "
                + activity.argument
                + ", true"
                + ");"
        );
    }
}
