/*
 * Unzips like PatchUnzipTask, from files/tempDir/<patch> into localDir/www, but reports through a
 * ResourceUpdate.PatchDownloader. ZipHelper receives that object directly, and an IOException
 * becomes an error sent through its plugin with its callbackId. unzipPatchWithCallback starts it
 * as a daemon thread.
 */
package com.solvador.util;

import com.solvador.command.resourceUpdate.ResourceUpdate;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class PatchUnzipTaskWithCallback extends Thread {

	private ResourcePatchManager owner = null;
	private String patchName = null;
	private ResourceUpdate.PatchDownloader callback = null;

	PatchUnzipTaskWithCallback(ResourcePatchManager owner, String patch,
			ResourceUpdate.PatchDownloader callback) {
		super();
		this.owner = owner;
		this.patchName = patch;
		this.callback = callback;
	}

	@Override
	public final void run() {
		ZipHelper zip = new ZipHelper();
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
			JSONObject obj = new JSONObject();
			try {
				obj.put("code", 300);
				obj.put("message", LocalizedResources.getInstance().getString2(
						"mxp_resourceupdate_error_unzip"));
				this.callback.plugin.error(obj, this.callback.callbackId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

	}
}
