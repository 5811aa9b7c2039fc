/*
 * Finishes a hide on the controller. It hides the background view and makes the controller's web
 * view the current app view when one is set. It then resets the controller and refreshes the root
 * layout.
 */
package com.solvador.command.multiwebview;

import android.view.View;

final class HideViewTask implements Runnable
{
    private MMultiWebviewControler controller;

    HideViewTask(MMultiWebviewControler controller) {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        if(controller.backgroundView != null) {
            controller.backgroundView.setVisibility(View.GONE);
        }
        if(controller.webView != null) {
            controller.activity.setCurrentAppView(controller.webView);
        } 
        controller.reset();
        controller.refreshRootLayout();
    }    
}
