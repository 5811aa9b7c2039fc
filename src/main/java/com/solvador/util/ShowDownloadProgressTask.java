/*
 * Sets the progress dialog's message and style for the download of one patch entry. It is posted
 * to the UI thread before the dialog is shown.
 */
package com.solvador.util;

import android.app.ProgressDialog;

final class ShowDownloadProgressTask implements Runnable {

	private ResourceUpdateHandler owner;
	private String fileName;
	private int index;
	private int total;
	
	ShowDownloadProgressTask(ResourceUpdateHandler owner, String fileName, int index, int total) {
		
		this.owner = owner;
		this.fileName = fileName;
		this.index = index;
		this.total = total;
	}
	
	@Override
	public final void run() {
		
		// A dialog rebuilt by downloadPatch is not given a style there, so the horizontal style is
		// set here.
		owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The count is one-based. Index 0 of 3 gives "name", a new line, the downloading text and
		// "(1/3)".
		owner.progressDialog.setMessage(
				new StringBuilder(fileName).append("\n")
				.append(LocalizedResources.getInstance().getString2("mxp_resourceupdate_msg_downloading"))
				.append(" (").append(index + 1).append("/").append(total).append(")").toString());
	}
}
