/*
 * Runnable that, when run, shows LoadingDialog's shared loading popup centred over the activity's
 * app view with zero x and y offsets.
 */
package com.solvador.r2client.engine;

import android.view.Gravity;

final class ShowPopupTask
  implements Runnable
{
  private LoadingRunnable loadingRunnable;

  ShowPopupTask(LoadingRunnable paramLoadingRunnable)
  {
  }

  @Override
  public final void run()
  {
    LoadingDialog.loadingPopup.showAtLocation(LoadingDialog.activity.getAppView(), Gravity.CENTER, 0, 0);
  }
}
