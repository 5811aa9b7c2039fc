/*
 * Runnable posted by MultiWebviewActions.loadWebview. Once on the UI thread, it reopens the
 * webview when the manager already holds its unique id and creates it otherwise, passing the
 * callback and its extra argument through.
 */
package com.solvador.command.multiwebview;

import com.solvador.command.multiwebview.view.WebviewConfig;

final class WebviewLoadTask implements Runnable
{
    private WebviewConfig options = null;
    private StringCallback callback = null;
    private String extra = null;
    private MultiWebviewActions owner = null;

    WebviewLoadTask(MultiWebviewActions owner, WebviewConfig options, StringCallback callback, String extra) {
        this.owner = owner;
        this.options = options;
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public final void run() {
        if (MMultiWebviewManager.getInstance().containsId(this.options.getUniqueId()))
            this.owner.openExistingWebview(this.options, this.callback, this.extra);
        else
            this.owner.createWebview(this.options, this.callback, this.extra);
    }
}
