/*
 * Resets the given controller and then refreshes its root layout, in that order.
 */
package com.solvador.command.multiwebview;

final class ControllerCleanupTask implements Runnable
{
    private MMultiWebviewControler controller;

    ControllerCleanupTask(MMultiWebviewControler controller) {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        controller.reset();
        controller.refreshRootLayout();
    }    
}
