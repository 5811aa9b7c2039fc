package com.solvador.r2client.engine;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.solvador.MXPApplication;
import com.solvador.command.MXPBaseActivity;
import com.solvador.exception.FileExistsException;
import com.solvador.log.MxpLogger;
import com.solvador.util.PrefManager;
import com.solvador.util.ZipHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ResourceUpdateTask extends AsyncTask {
	private MXPBaseActivity activity = null;
	private File baseDir;

	public ResourceUpdateTask(MXPBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		try {
			// An empty child name resolves to the files directory itself; the baseDir field must
			// be set here because copyAssetPath builds its target paths from it.
			baseDir = new File(activity.getFilesDir(), "");
			String wwwPath = baseDir.toString() + "/" + "www";
			File wwwPathDir = new File(wwwPath);

			// file 존재 여부 검사
			if (wwwPathDir.exists()) {
				// If www exists but is a plain file, nothing is deleted or copied and only the
				// preferences are reset.
				if (wwwPathDir.isDirectory()) {
					try {
						// A failed delete is only printed, and the update carries on over whatever
						// files remain.
						deleteRecursively(wwwPathDir);
					} catch (FileExistsException e) {
						e.printStackTrace();
					}
					// 시간 파일 삭제
					R2DeviceEngineStatus.removeUpdateTimeFile(this.activity);
					ZipHelper zipHelper = new ZipHelper();

					// 파일 갯수 계산
					FileInputStream fin1 = this.activity.getAssets().openFd("www.jet").createInputStream();
					// This first pass only counts files; for example, an archive with 2 folder
					// entries and 5 file entries gives 5. A ZipInputStream cannot rewind, so the
					// asset is opened again below for extraction.
					ZipInputStream zin = new ZipInputStream(fin1);
					ZipEntry ze = null;
					int totalFileCount = 0;
					while ((ze = zin.getNextEntry()) != null) {
						if (!ze.isDirectory()) {
							totalFileCount++;
						}
					}
					zin.close();
					try {

						// 압축해제
						File targetRoot = new File(baseDir, "www");
						FileInputStream fin = this.activity.getAssets().openFd("www.jet").createInputStream();
						zipHelper.extractStreamWithProgress(fin, targetRoot, null, totalFileCount);
					} catch (Exception e) {
						// Any extraction error falls back to copying the uncompressed "www" asset
						// tree.
						copyAssetPath("www");
					}
				}
			} else {
				copyAssetPath("www");
			}

			PrefManager prefManager = PrefManager.getInstance(MXPApplication.getInstance());
			// Both keys are reset to "0" on every run, whichever install path was taken.
			prefManager.setValue(PrefManager.PatchKey.appVersion.name(), "0");
			prefManager.setValue(PrefManager.PatchKey.currentPatchVersion.name(), "0");

			if (prefManager.getValue(PrefManager.PatchKey.appVersion.name()) == null) {
				prefManager.setValue(PrefManager.PatchKey.appVersion.name(), "0");
				prefManager.setValue(PrefManager.PatchKey.currentPatchVersion.name(), "0");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// The loading popup and the PopupHelper popup are both closed and the dim cleared before
		// the activity finishes.
		LoadingDialog.dismissLoading();
		PopupHelper.dismissPopup();
		PopupHelper.setDimmed(false);
		super.onPostExecute(result);

		activity.finish();
		// Ends the whole process right after finishing the activity, so nothing later in this
		// process runs.
		System.exit(0);
	}
	
	@Override
	protected final void onPreExecute() {
		// createPopup has to run before setLoadingText and postLoadingShow, because both go
		// through the activity it stores.
		if (LoadingDialog.getLoadingPopup() == null) {
            LoadingDialog.createPopup(activity);
        }
        LoadingDialog.createPopup(activity);
        LoadingDialog.setLoadingText("Initializing...");
        LoadingDialog.postLoadingShow();
	}
	
	/**
	 * Follows the same steps as doInBackground, but lets an IOException reach the caller instead
	 * of printing it.
	 */
	private void updateAssets() throws IOException {
		baseDir = new File(activity.getFilesDir(), "");
		String wwwPath = baseDir.toString() + "/" + "www";
		File wwwPathDir = new File(wwwPath);

		// file 존재 여부 검사
		if (wwwPathDir.exists()) {
			if (wwwPathDir.isDirectory()) {
				try {
					deleteRecursively(wwwPathDir);
				} catch (FileExistsException e) {
					e.printStackTrace();
				}
				// 시간 파일 삭제
				R2DeviceEngineStatus.removeUpdateTimeFile(activity);
				ZipHelper zipHelper = new ZipHelper();

				// 파일 갯수 계산
				FileInputStream fin1 = activity.getAssets().openFd("www.jet").createInputStream();
				ZipInputStream  zin = new ZipInputStream(fin1);
				ZipEntry ze = null;
				int totalFileCount = 0;
				while ((ze = zin.getNextEntry()) != null) {
					if (!ze.isDirectory()) {
						totalFileCount++;
					}
				}
				try {

					// 압축해제
					File targetRoot = new File(baseDir, "www");
					FileInputStream fin = activity.getAssets().openFd("www.jet").createInputStream();
							zipHelper.extractStreamWithProgress(fin, targetRoot, null, totalFileCount);
				} catch (Exception e) {
					copyAssetPath("www");
				}
			}
		} else {
			copyAssetPath("www");
		}

		PrefManager prefManager = PrefManager.getInstance(MXPApplication.getInstance());
		prefManager.setValue(PrefManager.PatchKey.appVersion.name(), "0");
		prefManager.setValue(PrefManager.PatchKey.currentPatchVersion.name(), "0");

		if (prefManager.getValue(PrefManager.PatchKey.appVersion.name()) == null) {
			prefManager.setValue(PrefManager.PatchKey.appVersion.name(), "0");
			prefManager.setValue(PrefManager.PatchKey.currentPatchVersion.name(), "0");
		}
	}
	
	/**
	 * Copies an asset path into the files directory, recursing through folders. AssetManager.list
	 * returns no names for a file, and also for an empty folder, so both are handled as files. For
	 * example, "www" listing index.html and js copies www/index.html to files/www/index.html, then
	 * recurses into "www/js". Needs the baseDir field to be set first.
	 */
	private void copyAssetPath(String fromAssetPath) throws IOException {
		AssetManager assetManager = activity.getAssets();
		InputStream in = null;
		OutputStream out = null;
		String[] files = activity.getAssets().list(fromAssetPath);
		String toPath;
		if (files.length == 0) { // this is a file
			try {
				toPath = baseDir.toString();

				// open the input file
				in = assetManager.open(fromAssetPath);
				// open the out file
				out = new FileOutputStream(toPath + "/" + fromAssetPath);
				// copy
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns -1; a read or write error is swallowed,
				// which can leave a partial file.
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} catch (IOException e) {
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (Exception e) {
					MxpLogger.system("resource update copy file : "+e.toString());
				}
			}

		} else { // this is a directory
			// This local shadows the field but points to the same files directory.
			File baseDir = new File(activity.getFilesDir(), "");
			String wwwPath = baseDir.toString() + "/" + fromAssetPath;

			File wwwPathDir = new File(wwwPath);
			if (!wwwPathDir.exists()) {
				// mkdir creates only one level; this is enough because each parent folder was made
				// by the recursion level above.
				wwwPathDir.mkdir();
			}

			for (int i = 0; i < files.length; i++) {
				String fromAssetPath1 = fromAssetPath + "/" + files[i];
				copyAssetPath(fromAssetPath1);
			}
		}
	}
	
	/**
	 * Deletes depth-first, children before their parent, because a non-empty folder cannot be
	 * removed. The first failure throws and stops the walk, leaving later entries in place.
	 */
	private boolean deleteRecursively(File f) throws FileExistsException {
		if (f.isDirectory()) {
			for (File child : f.listFiles())
				deleteRecursively(child);
		}
		if (f.delete()) {
			return true;
		} else {
			throw new FileExistsException("could not delete: " + f.getName());
		}
	}
	
	/**
	 * Copies one asset file to the same relative path under baseDir, using the same chunked loop
	 * and error handling as the file branch of copyAssetPath.
	 */
	private void copyAssetFile(String filename) {
		AssetManager assetManager = activity.getAssets();
		InputStream in = null;
		OutputStream out = null;
		String toPath;
		try {
			toPath = baseDir.toString();

			// open the input file
			in = assetManager.open(filename);
			// open the out file
			out = new FileOutputStream(toPath + "/" + filename);
			// copy
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				MxpLogger.system("resource update copy file : "+e.toString());
			}
		}
	}

}
