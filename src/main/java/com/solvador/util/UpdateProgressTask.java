/*
 * Updates the download percentage on the UI thread, or drops the progress dialog when the handler
 * has no activity.
 */
package com.solvador.util;

final class UpdateProgressTask implements Runnable {

	private DownloadRequestListener owner;
	private int curSize;
	private int total;
	
	UpdateProgressTask(DownloadRequestListener owner, int curSize, int total) {
		
		this.owner = owner;
		this.curSize = curSize;
		this.total = total;
	}
	
	@Override
	public final void run() {
		if (owner.owner.activity != null) {
			owner.owner.progressDialog.setMax(100);
			// The bytes received are scaled to a share of 100. For example, 512 of 2048 bytes
			// gives 25.
			owner.owner.progressDialog.setProgress((int) ((Double.valueOf(
					(double) curSize) / Double.valueOf((double) total)) * 100));
		} else {
			owner.owner.progressDialog.dismiss();
			owner.owner.progressDialog = null;
		}
	}
}
