/*
 * Runs on a background thread and unzips the downloaded patch tempDir/<patch> from the app's files
 * directory into localDir/www, passing the ErrorCallback to ZipHelper for its results. An
 * IOException is reported as onFailure(0, -1, "error"). unzipPatchInBackground starts it as a
 * daemon thread.
 */
package com.solvador.util;

import com.wellevel.mxp.module.comm.callback.ErrorCallback;

import java.io.File;
import java.io.IOException;

final class PatchUnzipTask extends Thread {

	private ResourcePatchManager owner = null;
	private String patchName = null;
	private ErrorCallback callback = null;

	PatchUnzipTask(ResourcePatchManager owner, String patch,
			ErrorCallback errorCallback) {
		super();
		this.owner = owner;
		this.patchName = patch;
		this.callback = errorCallback;
	}

	@Override
	public final void run() {
		ZipHelper zip = new ZipHelper();
		// The source is always under the context files directory, while the target follows
		// localDir, so the two roots differ for location types other than "file".
		File tempFile = this.owner
				.getFilesDirFile(ResourcePatchManager.tempDirName + File.separator
						+ this.patchName);
		File targetFile = new File(ResourcePatchManager.localDir,
				ResourcePatchManager.webRootDir);
		try {
			zip.unzipToDirectory(tempFile, targetFile, this.callback);

		} catch (IOException e) {
			e.printStackTrace();
			// error
			this.callback.onFailure(0, -1, "error");
		}

	}
}
