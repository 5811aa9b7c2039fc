/*
 * Manages the app's resource patches: it chooses storage roots, requests patch information,
 * downloads and unzips patches, and copies or deletes files under those roots. The roots localDir
 * and sdcardDir, the delegator and the directory names are static, so the last constructor or
 * setContextAndLocation call sets them for every instance, for PatchCheckCallback and for the
 * unzip tasks. Each request method builds a fresh MHttpManager in httpManager. requestPatchInfo
 * and postPatchRequest post a starter runnable to the UI thread, while the download methods
 * execute from the calling thread. The no-argument constructor sets no context, so methods that
 * use the context need setContextAndLocation first.
 */
package com.solvador.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.wellevel.mxp.module.comm.bridge.CallBackManager;
import com.wellevel.mxp.module.comm.callback.ErrorCallback;
import com.wellevel.mxp.module.comm.callback.RequestCallback;
import com.wellevel.mxp.module.comm.http.MHttpManager;
import com.solvador.MXPApplication;
import com.solvador.api.MxpActivity;
import com.solvador.command.MxpBaseDelegator;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.device.DeviceUtil;
import com.solvador.command.resourceUpdate.ResourceUpdate;
import com.solvador.command.resourceUpdate.ResourceUpdateIF;
import com.solvador.exception.FileExistsException;
import com.solvador.log.MxpLogger;
import com.solvador.util.crypto.FileCipher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcePatchManager {
	private static int codeNone;
	private static int codeUnknown = 100;
	/**
	 * Root for patched web content and copied assets; initDirectories sets it from the location
	 * type, and all instances share it.
	 */
	public static File localDir;
	/**
	 * Second root that the deletions also clear; initDirectories always points it at the files
	 * directory, so with location type "file" it equals localDir.
	 */
	public static File sdcardDir;
	private static int codeOk = 200;
	private static String appIdKey = "appId";
	private static int codeCustomData = 201;
	private static String customDataKey = "customData";
	private static int codePatchCount = 202;
	private static String patchCountKey = "patchCount";
	private static int codePatchInformation = 203;
	private static String patchInformationKey = "patchInformation";
	private static int codePatchUrl = 300;
	private static String patchUrlKey = "patchUrl";
	private static int codePatchVersion = 301;
	private static String patchVersionKey = "patchVersion";
	private static int codeStatus = 400;
	private static String statusKey = "status";
	private static int codePatchName = 500;
	private static String patchNameKey = "patchName";
	private static int codePlatformName = 600;
	private static String platformNameKey = "platformName";
	private static String platformTypeKey = "platformType";
	private static String platformVersionKey = "platformVersion";
	private static String deviceModelKey = "deviceModel";
	private static String currentKey = "current";
	private static String progressKey = "progress";
	private static String updateFileCountKey = "updateFileCount";
	private static String targetFileNameKey = "targetFileName";
	private static String totalKey = "total";
	private static String appPatchKey = "appPatch";
	private static String bodyKey = "body";
	/**
	 * Shared by the static methods and the patch callbacks; only the delegator constructor sets
	 * it, and returnToStartPage dereferences it without a null check.
	 */
	public static MxpBaseDelegator delegator = null;
	public static String webRootDir = "www";
	public static String tempDirName = "tempDir";
	private Context context = null;
	private String locationType = null;
	/**
	 * Every request method replaces this; the starter runnables read it later, when they run.
	 */
	protected MHttpManager httpManager = null;
	public static boolean updateStopped = false;

	public ResourcePatchManager(final Context context, final String locationType) {
		this.context = context;
		this.locationType = locationType;
		this.initDirectories();
	}

	/**
	 * Replaces the static delegator for all instances and takes the context from its activity,
	 * which requestPatchInfo and postPatchRequest later cast to MxpActivity.
	 */
	public ResourcePatchManager(final MxpBaseDelegator dgr,
			final String locationType) {
		ResourcePatchManager.delegator = dgr;
		this.context = ResourcePatchManager.delegator.getMxpActivity();
		this.locationType = locationType;
		this.initDirectories();
	}

	public ResourcePatchManager() {
		super();
	}

	/**
	 * Returns required bytes minus free bytes on the data partition: a positive result is how many
	 * more bytes are needed, and zero or negative means there is enough. For example, 1000
	 * available blocks of 4096 bytes give 4,096,000 free bytes, so an argument of 5,000,000
	 * returns 904,000.
	 */
	public static long getFreeSpaceShortfall(final long shortfall) {
		final long freespace;
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		final long blockSize = stat.getBlockSize();
		final long availableBlocks = stat.getAvailableBlocks();
		// Both factors are held as long, so the product does not overflow int on large partitions.
		freespace = availableBlocks * blockSize;
		return -(freespace - shortfall);
	}

	// Save contents of InputStream to temp.zip in file directory
	private File saveStreamToTempZip(final InputStream input) {
		InputStream in = input;
		FileOutputStream fileOut = null;
		final File tempFile = new File(this.context.getFilesDir(), "temp.zip");

		try {
			// Opening with append false truncates the file, so each call replaces the previous
			// temp.zip.
			fileOut = new FileOutputStream(tempFile, false);
			final byte[] bytes = new byte[1024];
			int bytesRead = 0;
			// Copying stops when read returns 0 or -1; the finally block closes the stream in
			// every case, so callers must not reuse it.
			while ((bytesRead = in.read(bytes)) > 0) {
				fileOut.write(bytes, 0, bytesRead);
			}
			return tempFile;
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (final Exception e2) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (final Exception e2) {
				}
			}
		}
		// Reached only when opening or writing failed, in which case a partly written temp.zip may
		// remain.
		return null;
	}

	private void initDirectories() {
		// A null type falls back to the files directory; an unrecognized type leaves localDir as
		// it was, which may be null or a value from an earlier instance.
		if (this.locationType == null || this.locationType.equals("file")) {
			ResourcePatchManager.localDir = new File(this.context.getFilesDir(), "");
		} else if (this.locationType.equals("database")) {
			// getDatabasePath("db") yields the path of a database file named db, which is used
			// here as the root directory.
			ResourcePatchManager.localDir = new File(
					this.context.getDatabasePath("db"), "");
		} else if (this.locationType.equals("cache")) {
			ResourcePatchManager.localDir = new File(this.context.getCacheDir(), "");
		} else if (this.locationType.equals("sdcard")) {
			ResourcePatchManager.localDir = new File(
					Environment.getExternalStorageDirectory(), "");
		} else if (this.locationType.equals("sdcardFile")) {
		    ResourcePatchManager.localDir = new File(this.context.getExternalFilesDir(null), "");
		}

		// The downloads' folder. It stays in app storage: since Android 10 an app cannot write to
		// the external storage root.
		ResourcePatchManager.sdcardDir = new File(this.context.getFilesDir(), "");
	}

	/**
	 * Code 100 matches the transport-failure code that PatchCheckCallback sends.
	 */
	private static void notifyFailure(final ResourceUpdateIF ruif) {
		if (ruif != null) {
			ruif.sendFailCallback(100);
		}
	}

	/*
	 * Copies the named asset into temp.zip in the files directory.
	 */
	private File extractAssetToTemp(final String assetName) {
		InputStream input = null;
		try {
			final AssetManager assets = this.context.getAssets();
			input = assets.open(assetName);
			// saveStreamToTempZip closes the asset stream; null comes back if the asset cannot be
			// opened or copied.
			final File tempFile = this.saveStreamToTempZip(input);
			return tempFile;
		} catch (final IOException e) {
			MxpLogger.system(e.toString());
		}
		return null;
	}

	/**
	 * Passes straight through to the FileCipher, and every exception it raises propagates to the
	 * caller.
	 */
	public static void decryptFile(final FileCipher decrypter,
			final File encryptedFile, final File outFile)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, IOException, Exception {
		decrypter.decryptFile(encryptedFile, outFile);
	}

	/**
	 * Deletes depth-first because a directory can be removed only once it is empty. The first
	 * entry that will not delete throws and leaves the rest in place, so true means the whole tree
	 * is gone.
	 */
	private boolean deleteRecursive(final File fileOrDirectory)
			throws FileExistsException {
		if (fileOrDirectory.isDirectory()) {
			for (final File child : fileOrDirectory.listFiles()) {
				this.deleteRecursive(child);
			}
		}
		if (!fileOrDirectory.delete()) {
			throw new FileExistsException("could not delete: "
					+ fileOrDirectory.getName());
		}
		return true;
	}

	/**
	 * Requires a non-null delegator. An MDM activity loads MDMDeleteHandlerPage instead of the
	 * start page, and does nothing when that page is unset or empty.
	 */
	public static void returnToStartPage() {
		if (!delegator.isMDMActivity()) {
			delegator.loadPage(true, true);
		} else {
			final String mdmDeleteHandlerPage = MxpBaseProperties.MDMDeleteHandlerPage;
			if (mdmDeleteHandlerPage != null && mdmDeleteHandlerPage.length() > 0) {
				delegator.loadUrl(mdmDeleteHandlerPage);
			}
		}
	}

	/**
	 * Delete results are ignored; when both roots are the files directory, the same path is
	 * deleted twice and the second call simply returns false.
	 */
	private static void deleteInBothDirs(final String filename) {
		final File localFile = new File(ResourcePatchManager.localDir, filename);
		final File sdcardFile = new File(ResourcePatchManager.sdcardDir, filename);
		localFile.delete();
		sdcardFile.delete();
	}

	private static File getSdcardFile(final String filename) {
		return new File(ResourcePatchManager.sdcardDir, filename);
	}

	/**
	 * Copies one asset to localDir/filename; the parent directory must already exist, and an
	 * IOException is rethrown after both streams are closed.
	 */
	private void copyAssetFile(final String filename) throws IOException {
		final AssetManager assets = this.context.getAssets();
		InputStream in = null;
		OutputStream out = null;

		final String newPath = ResourcePatchManager.localDir.toString() + "/"
				+ filename;
		try {
			in = assets.open(filename);
			out = new FileOutputStream(newPath);
			final byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (final IOException e) {
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (final Exception e2) {
				MxpLogger.system("resource update copy file : " + e2.toString());
			}
		}
	}

	/**
	 * Always relative to the context files directory, whatever the location type; the unzip tasks
	 * read their temp archive from here.
	 */
	public final File getFilesDirFile(final String filename) {
		return new File(this.context.getFilesDir(), filename);
	}

	/**
	 * Reinitializes the static roots, so every instance sees the new directories.
	 */
	public final void setContextAndLocation(final MxpActivity activity,
			final String locationType) {
		this.context = activity;
		this.locationType = locationType;
		this.initDirectories();
	}

	public final void copyAssetsRecursive(final String filename)
			throws IOException {
		final AssetManager assets = this.context.getAssets();
		final String[] data = assets.list(filename);

		// AssetManager.list returns an empty array for a file, so an empty listing is copied as a
		// file.
		if (data.length == 0) {
			InputStream in = null;
			OutputStream out = null;

			final String newPath = ResourcePatchManager.localDir.toString() + "/"
					+ filename;
			try {
				in = assets.open(filename);
				out = new FileOutputStream(newPath);
				final byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} catch (final IOException e) {
				throw e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (final Exception e2) {
					MxpLogger.system("resource update copy file : " + e2.toString());
				}
			}
		} else {
			// For example, for "www" holding index.html and js/app.js, this creates localDir/www
			// and copies index.html, then the recursion creates localDir/www/js before copying
			// app.js. mkdir makes only one level, which works because parents are created first.
			final String newPath = ResourcePatchManager.localDir.toString() + "/"
					+ filename;
			final File f = new File(newPath);
			if (!f.exists()) {
				f.mkdir();
			}

			for (int i = 0; i < data.length; i++) {
				this.copyAssetsRecursive(filename + "/" + data[i]);
			}
		}
	}

	public final void unzipPatchInBackground(final String patch,
			final ErrorCallback errorCallback) {
		final Thread t = new PatchUnzipTask(this, patch, errorCallback);
		// A daemon thread does not keep the process alive; the method returns at once, and results
		// arrive through errorCallback.
		t.setDaemon(true);
		t.start();

	}

	public final void unzipPatchWithCallback(final String patch,
			final ResourceUpdate.PatchDownloader callback) {
		final Thread t = new PatchUnzipTaskWithCallback(this, patch, callback);
		t.setDaemon(true);
		t.start();

	}

	/**
	 * GetPatchInfo
	 */
	public final void requestPatchInfo(final String url, final ResourceUpdateIF ruif)
			throws JSONException {

		// A fresh manager is created even for an empty url, which shows the failure dialog instead
		// of sending.
		this.httpManager = new MHttpManager();

		if (url == null || "".equals(url)) {
			delegator.createDialog(ResourceUpdateHandler.CODE_FAILED, null, 0, ruif);
		} else {
			// Header
			this.httpManager.setRequestMethod("POST");
			this.httpManager.setRequestURL(url);
			this.httpManager.setRequestHeader("Content-Type", "application/json");
			this.httpManager.setRequestHeader("Accept-Charset", "utf-8");
			this.httpManager.setRequestHeader("User-Agent",
					MxpBaseProperties.userAgent);
			// A 5-second timeout, shorter than the 10 seconds the downloads use.
			this.httpManager.setDefaultTimeOutSeconds(5);

			PrefManager prefManager = PrefManager.getInstance(
			        MXPApplication.getInstance());
			final String appVersion       = prefManager.getValue(PrefManager.PatchKey.appVersion.name());
			final String currentPatchVersion = prefManager.getValue(PrefManager.PatchKey.currentPatchVersion.name());

			// Body
			final String platformName = DeviceUtil.platformName;
			final String platformType = DeviceUtil.getPlatformType();
			final String platformVersion = DeviceUtil.getPlatformVersion();
			final String deviceModel = DeviceUtil.getDeviceModel();
			// The body carries platform and device details, the stored app and patch versions, and
			// appId.
			final JSONObject body = new JSONObject();
			body.put(platformNameKey, platformName);
			body.put(platformTypeKey, platformType);
			body.put(platformVersionKey, platformVersion);
			body.put(deviceModelKey, deviceModel);
			body.put(PrefManager.PatchKey.appVersion.name(), appVersion);
			body.put(appIdKey, MxpBaseProperties.appId);
			body.put(PrefManager.PatchKey.currentPatchVersion.name(), currentPatchVersion);

			this.httpManager.setBody(body.toString());

			// PatchCheckCallback receives the reply; the context must be an MxpActivity, or the
			// cast throws ClassCastException before any request is sent.
			final PatchCheckCallback patchCheckCallback = new PatchCheckCallback(
					this, ruif);
			((MxpActivity) this.context).runOnUiThread(new RequestStarter(this,
					patchCheckCallback));
		}
	}

	/**
	 * Resource request patch File
	 */
	public final void downloadPatch(final String url, final String dirName,
			final String fileName, final RequestCallback callback) {
		URL geturl;
		try {
			// Pauses the calling thread for 100 ms before building the request; an interrupt ends
			// the download with only a stack trace.
			Thread.sleep(100);

			geturl = new URL(url);
			final int port;

			if (geturl.getPort() == -1) {
				port = geturl.getDefaultPort();
			} else {
				port = geturl.getPort();
			}

			String originUrl = geturl.getProtocol() + "://" + geturl.getHost() + ":"
					+ port + geturl.getPath();

			if (geturl.getQuery() != null) {
				originUrl = originUrl + "?" + geturl.getQuery();
			}

			this.httpManager = new MHttpManager();
			// Header
			this.httpManager.setRequestMethod("GET");
			this.httpManager.setRequestURL(originUrl);
			this.httpManager.setRequestHeader("Content-Type",
					"application/x-www-form-urlencoded");
			this.httpManager.setRequestHeader("User-Agent",
					MxpBaseProperties.userAgent);

			// Save Target Path
			this.httpManager.setSaveTarget(dirName, fileName);
			this.httpManager.setDefaultTimeOutSeconds(10);
			// Started directly from the calling thread, unlike the POST requests, which are posted
			// to the UI thread.
			this.httpManager.executeAsync(callback);

		} catch (final MalformedURLException e1) {
			// A malformed url is only logged, so callback is never invoked.
			e1.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void downloadPatchWithData(final String url,
			final String dirName, final String fileName,
			final RequestCallback callback, final CallBackManager callBackMgr,
			final JSONObject requestHeaders, final String customData) {
		URL geturl;
		String originUrl = "";
		try {
			Thread.sleep(100);

			geturl = new URL(url);
			final int port;

			if (geturl.getPort() == -1) {
				port = geturl.getDefaultPort();
			} else {
				port = geturl.getPort();
			}

			originUrl = geturl.getProtocol() + "://" + geturl.getHost() + ":"
					+ port + geturl.getPath();

			if (geturl.getQuery() != null) {
			    originUrl = originUrl + "?" + geturl.getQuery();
			    if (customData != null) {
			        originUrl = originUrl + "&" + customDataKey + "=" + URLEncoder.encode(customData, "UTF-8");
			    }
			} else if (customData != null) {
                originUrl = originUrl + "?" + customDataKey + "=" + URLEncoder.encode(customData, "UTF-8");
            }

			this.httpManager = new MHttpManager(callBackMgr);
			// Header
			this.httpManager.setRequestMethod("GET");
			this.httpManager.setRequestURL(originUrl);
			this.httpManager.setRequestHeader("Content-Type",
					"application/x-www-form-urlencoded");
			this.httpManager.setRequestHeader("User-Agent",
					MxpBaseProperties.userAgent);
			// Save Target Path
			this.httpManager.setSaveTarget(dirName, fileName);
			this.httpManager.setDefaultTimeOutSeconds(10);
			// Extra headers are applied after the defaults set above.
			if (requestHeaders != null) {
				this.httpManager.setHeaders(requestHeaders);
			}
			this.httpManager.executeAsync(callback);

		} catch (final MalformedURLException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e2) {
		    e2.printStackTrace();
        } catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final boolean deleteTempDir() {
		File localTempDir = new File(ResourcePatchManager.localDir, tempDirName);
		File sdcardTempDir = new File(ResourcePatchManager.sdcardDir, tempDirName);

		// result reflects only the last deletion attempted. It is false when neither directory
		// exists, and false when the first deletion throws, which also skips the second. When both
		// roots coincide, the second exists check fails after the first deletion.
		boolean result = false;
		try {
			if (localTempDir.exists()) {
				result = this.deleteRecursive(localTempDir);
			}
			if (sdcardTempDir.exists()) {
				result = this.deleteRecursive(sdcardTempDir);
			}

		} catch (FileExistsException e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * Deletes the named entry in both directories and recreates it as an
	 * empty directory unless it is a zip file.
	 */
	public final boolean deleteNamedEntry(final String targetFileName) {
		File localTempDir = new File(ResourcePatchManager.localDir, targetFileName);
		File sdcardTempDir = new File(ResourcePatchManager.sdcardDir, targetFileName);

		boolean result = false;
		try {
			if (localTempDir.exists()) {
				result = this.deleteRecursive(localTempDir);
			}
			if (sdcardTempDir.exists()) {
				result = this.deleteRecursive(sdcardTempDir);
			}
		} catch (FileExistsException e) {
			e.printStackTrace();
		}
		// Names ending in .zip are treated as files and are not recreated; mkdir makes only the
		// last level, and its result is ignored.
		if (!targetFileName.endsWith(".zip")) {
			localTempDir.mkdir();
			sdcardTempDir.mkdir();
		}
		return result;
	}

	/**
	 * Posts the device and patch information to the given url.
	 */
	public final boolean postPatchRequest(final String url,
			final RequestCallback callback, final CallBackManager callBackMgr,
			final JSONObject requestHeaders, final String customData) throws JSONException {

		boolean ret = true;
		this.httpManager = new MHttpManager(callBackMgr);

		// false is returned only for a null or empty url; otherwise the method returns true once
		// the request is posted, before it runs.
		if (url == null || "".equals(url)) {
			ret = false;
		} else {
			// Header
			this.httpManager.setRequestMethod("POST");
			this.httpManager.setRequestURL(url);
			this.httpManager.setRequestHeader("User-Agent",
					MxpBaseProperties.userAgent);
			this.httpManager.setRequestHeader("Accept-Charset", "UTF-8");
			this.httpManager.setRequestHeader("Content-Type", "application/json");

			if (requestHeaders != null) {
				this.httpManager.setHeaders(requestHeaders);
			}

			if (customData != null) {
				this.httpManager.setBody(customData);
			}

			PrefManager prefManager = PrefManager.getInstance(
			        MXPApplication.getInstance());
			final String appVersion = prefManager.getValue(PrefManager.PatchKey.appVersion.name());
			final String currentPatchVersion =
				    prefManager.getValue(PrefManager.PatchKey.currentPatchVersion.name());

			// Body
			final String platformName = "android";
			final String platformType = DeviceUtil.getPlatformType();
			final String platformVersion = DeviceUtil.getPlatformVersion();
			final String deviceModel = DeviceUtil.getDeviceModel();
			final JSONObject body = new JSONObject();
			body.put(platformNameKey, platformName);
			body.put(platformTypeKey, platformType);
			body.put(platformVersionKey, platformVersion);
			body.put(deviceModelKey, deviceModel);
			body.put(PrefManager.PatchKey.appVersion.name(), appVersion);
			body.put(appIdKey, MxpBaseProperties.appId);
			body.put(PrefManager.PatchKey.currentPatchVersion.name(), currentPatchVersion);
			if (customData != null) {
				body.put(customDataKey, customData);
			} else {
				// A missing customData is sent as the string "null", not as JSON null.
				body.put(customDataKey, "null");
			}

			this.httpManager.setBody(body.toString());

			((MxpActivity) this.context).runOnUiThread(new PostRequestStarter(this,
					callback));
			ret = true;
		}

		return ret;
	}
}
