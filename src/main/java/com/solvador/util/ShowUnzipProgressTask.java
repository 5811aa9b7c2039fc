/*
 * Updates the progress dialog for the unzip of one patch entry and hides its cancel button. The
 * unzip cannot be cancelled from the dialog, so that button stays hidden.
 */
package com.solvador.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

final class ShowUnzipProgressTask implements Runnable {

	private ResourceUpdateHandler owner;
	private String fileName;
	private int index;
	private int total;

	ShowUnzipProgressTask(ResourceUpdateHandler owner, String fileName,
			int index, int total) {

		this.owner = owner;
		this.fileName = fileName;
		this.index = index;
		this.total = total;
	}

	@Override
	public final void run() {

		// The unzip may have finished and dropped the dialog before this message runs.
		ProgressDialog progressDialog = owner.progressDialog;
		if (progressDialog == null) {
			return;
		}
		// Once decryption has run, a cancel would leave unzipped files half applied, so the button
		// is removed during the unzip.
		progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
		
		// Index 1 of 3 gives "name", a new line, the unzipping text and "(2/3)".
		progressDialog.setMessage(new StringBuilder(fileName).append("\n")
				.append(LocalizedResources.getInstance().getString2("mxp_resourceupdate_msg_unzipping"))
				.append(" (").append(index + 1).append("/").append(total)
				.append(")").toString());
	}
}
