/*
 * Background thread that installs the bundled web resources from the zipped asset. It counts the
 * asset's file entries, checks storage, then extracts into the local web root while the listener
 * drives the progress dialog; once every entry is done, the listener records the app version and
 * opens the main page. Any exception on that path falls back to copying the plain asset folder
 * under a new progress dialog, then does the same two final steps.
 */
package com.solvador.command;

import android.content.res.AssetFileDescriptor;

import com.solvador.log.MxpLogger;
import com.solvador.util.ResourcePatchManager;
import com.solvador.util.ZipHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Thread that installs the bundled web resources.
 */
final class ResourceUpdateThread extends Thread {
	final MxpBaseDelegator delegator;

	ResourceUpdateThread(MxpBaseDelegator delegator) {
		this.delegator = delegator;
	}

	/**
	 * Thread run method for the resource update thread.
	 */
	@Override
	public final void run() {
		FileInputStream patch = null;

		try {
			ZipHelper zipHelper = new ZipHelper();
			File destination = new File(ResourcePatchManager.localDir,
					ResourcePatchManager.webRootDir);
			try {

				ResourceUpdateListener listener = new ResourceUpdateListener(
						this);

				AssetFileDescriptor patchAsset = delegator.mxp.getAssets()
						.openFd("www.jet");

				patch = patchAsset.createInputStream();
				ZipInputStream patchReader = new ZipInputStream(patch);

				// 진행률 계산을 위해 디렉토리가 아닌 엔트리 수를 센다
				int size = 0;
				// This stream is read to its end only to count non-directory entries, which become
				// the progress total, so extraction opens the asset again.
				for (ZipEntry entry; (entry = patchReader.getNextEntry()) != null; ) {
					if (!entry.isDirectory()) {
						size += 1;
					}
				}

				long bytesNeeded = patchAsset.getLength();
				long freeSpace = ResourcePatchManager
						.getFreeSpaceShortfall(bytesNeeded);

				// A negative result from the shortfall check allows extraction; otherwise
				// createDialog is called and nothing is installed.
				if (freeSpace < 0)
				{
					zipHelper.extractStreamWithProgress(delegator.mxp.getAssets().openFd("www.jet")
							.createInputStream(), destination,
							listener, size);
				} else
				{
					delegator.createDialog(4, null,
							0, null);
				}

			} catch (Exception e) {
				// www.jet 을 사용할 수 없으면 assets 의 www 를 복사한다
				MxpLogger.system("www.jet 파일이 없습니다. ");

				// Removes any dialog left over from the zip path before a fresh one is shown for
				// the copy.
				if (delegator.progress != null) {
					delegator.progress.dismiss();
					delegator.progress = null;
				}

				delegator.mxp.runOnUiThread(new ShowProgressRunnable(this));

				try {
					delegator.updateUtil.copyAssetsRecursive("www");
				} catch (IOException e1) {
					MxpLogger.system(e1.toString());
					delegator.createDialog(
							4, null, 0, null);
					// On copy failure the dialog is dismissed and the thread returns without
					// opening the main page.
					delegator.mxp
							.runOnUiThread(new DismissProgressRunnable(this));
					return;
				}

				delegator.mxp
						.runOnUiThread(new DismissProgressRunnable(this));

				delegator.setResourceUpdateAppVersion();

				delegator.runMainPage();
			}
		} finally {
			if (patch != null) {
				try {
					patch.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
