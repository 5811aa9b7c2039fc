/*
 * Runs on the UI thread and posts a ShowPopupTask, given this runnable, onto the activity's app
 * view.
 */
package com.solvador.r2client.engine;

final class LoadingRunnable implements Runnable {
    @Override
    public final void run() {
        LoadingDialog.activity.getAppView().post(
                new ShowPopupTask(this));
    }
}
