/*
 * Completes a close once the controller's animation or direct call reaches it. It reads the
 * closing view's config, removes the view from the manager and from the root layout, and restores
 * the controller's web view as current when one is set. It then fires an exit event on the app
 * view, resets the controller and refreshes the layout.
 */
package com.solvador.command.multiwebview;

import com.solvador.command.multiwebview.view.WebviewConfig;

import org.json.JSONObject;

final class WebViewExitTask implements Runnable
{
    private MMultiWebviewControler controller;

    WebViewExitTask(MMultiWebviewControler controller) {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        final WebviewConfig config = MMultiWebviewManager.getInstance().findByView(controller.backgroundView).getConfig();
        MMultiWebviewManager.getInstance().removeById(controller.webViewId);
        controller.activity.getRootLayout().removeView(controller.backgroundView);
        if(controller.webView != null) {
            controller.activity.setCurrentAppView(controller.webView);
        }
        JSONObject eventObject = MMultiWebviewManager.createEventObject(MMultiWebviewManager.EventType.exit, config);
        MMultiWebviewManager.getInstance().fireEvent(MMultiWebviewManager.EventType.exit, controller.activity.getAppView(), eventObject);
        controller.reset();
        controller.refreshRootLayout();
    }
    
}
