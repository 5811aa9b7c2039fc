/*
 * Makes the controller's web view current when one is set and asks the manager to bring the view
 * with the controller's id to the front. It then resets the controller and refreshes the root
 * layout.
 */
package com.solvador.command.multiwebview;

final class SwitchAppViewTask implements Runnable
{
    private MMultiWebviewControler controller;

    SwitchAppViewTask(MMultiWebviewControler controller) {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        if(controller.webView != null) {
            controller.activity.setCurrentAppView(controller.webView);
        }
        MMultiWebviewManager.getInstance().bringToFront(controller.webViewId);
        controller.reset();
        controller.refreshRootLayout();
    }    
}
