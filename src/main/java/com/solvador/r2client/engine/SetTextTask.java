/*
 * Runnable that sets the captured string on LoadingDialog's shared loadingText view when it runs.
 */
package com.solvador.r2client.engine;

final class SetTextTask
  implements Runnable
{
  private String text;

  SetTextTask(String paramString)
  {
    this.text = paramString;
  }

  @Override
  public final void run()
  {
	    LoadingDialog.loadingText.setText(this.text);
  }
}
