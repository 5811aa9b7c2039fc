/*
 * Puts the controller's web view back as the current app view when one is set. It then resets the
 * controller and refreshes the root layout.
 */
package com.solvador.command.multiwebview;

final class RestoreAppViewTask implements Runnable
{
    private MMultiWebviewControler controller;

    RestoreAppViewTask(MMultiWebviewControler controller) {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        if(controller.webView != null) {
            controller.activity.setCurrentAppView(controller.webView);
        } 
        controller.reset();
        controller.refreshRootLayout(); 
    }
}
