/*
 * Reads the app's configuration through a ConfigurationStore and copies it into public static
 * fields that the rest of the program reads as global settings. Constructing an instance stores
 * the Context, fetches the store from ConfigFactory and runs setProperties. setProperties calls
 * the per-area setters (log, resource update, app update, MDM, MAM, push, feedback, scrollbar,
 * white list, layout, loading, native plugins) and then reads the webview entries itself. Settings
 * come from engine sections read by getEngineProperty and plugin sections read by
 * getPluginProperty, keyed by enum constant names. Because every field is static, each new
 * instance overwrites earlier values, and setter order matters where one value feeds another, such
 * as useResourcePatch for page paths and mamServerURL for the push URL.
 */
package com.solvador.command;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.solvador.configuration.ConfigFactory;
import com.solvador.configuration.ConfigurationStore;
import com.solvador.util.LocalizedResources;
import com.solvador.util.ResourcePatchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class MxpBaseProperties {
	/**
	 * Section names for plugin entries; name() of a constant is passed as the key to
	 * getPluginProperty and hasPlugin, so renaming a constant changes which configuration section
	 * is read.
	 */
	enum pluginMapKey {

		log, fileLog, transactionLog, hybridEngine, menu, webview, mdm, key, appContext, push, mamApp, mamPush, barcode, appCommunication, authentication,
		encrypt, dynamicMenu, lbs, loading
	}

	/**
	 * Engine section names, passed by name() to getEngineProperty and hasEngine.
	 */
	enum engineMapKey {
		feedback, webview, appIntent, orientation, appUpdate, mdm, resourceUpdate, layout
	}

	/**
	 * Section names whose registered class lists setNativePlugins fetches with getPluginClasses.
	 */
	enum eventMapKey {
		webview, hybridEngine, mdm, push, appContext, key, menu, log
	}

	/**
	 * Static so that the static changePagePath and resetLoadingTextProperty can use it; it is set
	 * by the constructor, so those methods need an instance to have been built first.
	 */
	private static Context ctx;

	/**
	 * Initializes the Mobile Application Manager Conditions.
	 */
	public static boolean mamAppUse = false;

	/**
	 * Set by setMAMProperties from the mamPush plugin section, with the same enable rule as
	 * mamAppUse.
	 */
	public static boolean mamPushUse = false;

	public static String mamLoginPage = "";

	/**
	 * Used by setPushProperties as the base of the push server URL when the push serverUrl entry
	 * is empty.
	 */
	public static String mamServerURL = "";

	public static String gcmProjectNumberForMAM = "";

	/**
	 * Stored trimmed but not passed through changePagePath, unlike startPage.
	 */
	public static String errorPage = "";

	public static String userAgent = "";
	/**
	 * Resolved by changePagePath in setProperties; a missing entry makes setProperties return
	 * false and keeps the old value.
	 */
	public static String startPage = "";

	/**
	 * Only an exact TRUE or FALSE entry, in any case, changes this default.
	 */
	public static boolean allowedUntrustedCertificate = true;

	/**
	 * Milliseconds; the configured loadTimeout is in seconds and multiplied by 1000, so 30 becomes
	 * 30000.
	 */
	public static int loadContentsTimeout = 20000;

	public static boolean pushUse = false;

	/**
	 * When the configured serverUrl is blank it is built from mamServerURL followed by
	 * /manageDevice/device.
	 */
	public static String pushServerURL = "";

	public static String pushHandlerPage = "";
	public static boolean pushForceSwitchForeground = false;
	public static String deviceToken = "";
	/**
	 * Filled from projectNumber when that is non-empty, otherwise from senderId.
	 */
	public static String gcmProjectNumber = "";
	/**
	 * Given a drawable/ prefix unless the configured name already contains drawable.
	 */
	public static String pushIconFileName = "";
	public static String c2dm_registration_action = "";
	public static boolean autoRegistration = true;

	/**
	 * Feedback properties.
	 */
	public static boolean usePushFeedback = false;

	public static boolean useAppOpenFeedback = false;

	public static String Setting = "";

	public static boolean ConsoleLogUse = false;

	public static boolean FileLogUse = false;

	public static boolean TransactionLogUse = false;

	/**
	 * Scale shared by all three log levels: SYSTEM 0, DEBUG 1, INFO 2, WARN 3, ERROR 4, FATAL 5,
	 * PROFILE 6; the default 1 is DEBUG.
	 */
	public static int ConsoleLogLevel = 1;

	public static int FileLogLevel = 1;

	public static int TransactionLogLevel = 1;

	/**
	 * Days, from 1 to 365 once configured; -1 means no valid savePeriod has been read.
	 */
	public static int LogFileSavePeriod = -1;

	public static boolean LogFileAppend = false;

	/**
	 * Stored even when empty; an empty path while FileLogUse is on only makes setLogProperties
	 * return false.
	 */
	public static String LogFileSavePath = "";

	public static int LogTransactionSavePeriod = -1;

	public static boolean LogTransactionAppend = false;

	public static String LogTransactionSavePath = "";

	public static boolean MDMUse = false;

	public static String MDMDeleteHandlerPage = "";

	/**
	 * Read from the top-level mxpServiceId property, not from an engine or plugin section.
	 */
	public static String appId = "";

	public static boolean autoPatchMode = false;

	public static String patchServerUrl = "";

	public static boolean clearResourceFiles = false;

	/**
	 * True whenever the resourceUpdate engine section exists; changePagePath then serves local
	 * pages from the patch directory instead of the bundled assets.
	 */
	public static boolean useResourcePatch = false;

	public static boolean clearWebCache = false;

	public static String appPatchServerUrl = "";

	public static boolean showWebViewScrollbar = true;

	/**
	 * The default * stays unless a non-empty whiteList entry is configured.
	 */
	public static String urlWhiteList = "*";

	public static boolean fullScreen = false;

	public static boolean statusBarHidden = false;

	/**
	 * These arrays stay null until setNativePlugins finds a class list for the matching event
	 * section.
	 */
	public static String[] nativePluginApp = null;

	public static String[] nativePluginWebview = null;

	public static String[] nativePluginBridge = null;

	public static String[] nativePluginPush = null;

	public static String[] nativePluginLog = null;

	public static String[] nativePluginMDM = null;

	public static String[] nativePluginMenu = null;

	public static String[] nativePluginKeyCode = null;

	/**
	 * Current loading indicator properties
	 */
	public static String loadingImages = "";
	/**
	 * -1 means no valid animationInterval has been configured.
	 */
	public static int loadingAnimationInterval = -1;
	public static String loadingText = "";
	public static boolean loadingVisible = false;
	public static boolean loadingEnableKeyHandler = false;
	/**
	 * -1 means unset; a valid entry is a plain decimal such as 0.5 or .5.
	 */
	public static float loadingOpacity = -1f;
	public static boolean loadingEnable = false;

	/**
	 *  Configured loading indicator properties, restored by resetLoadingProperties
	 */
	public static String temploadingImages = "";
	public static int temploadingAnimationInterval = -1;
	public static String temploadingText = "";
	public static boolean temploadingVisible = false;
	public static boolean temploadingEnableKeyHandler = false;
	public static float temploadingOpacity = -1f;
	public static boolean temploadingEnable = false;

	public static String mxpEngineProperties;

	/**
	 * Taken from ConfigFactory in the constructor; every instance setter reads through it.
	 */
	private ConfigurationStore builder = null;

	/**
	 * Storing the context in the static ctx here is what makes the static helpers usable; a second
	 * construction replaces ctx and every static setting.
	 */
	public MxpBaseProperties(Context context) {
		ctx = context;

		// do ConfigFactory before setProperties
		builder = ConfigFactory.getInstance(ctx);

		setProperties();
	}

	public static String changePagePath(String pagePath) {

		if (pagePath != null) {
			String path = pagePath;
			if (!path.toLowerCase().startsWith("http") && !path.toLowerCase().startsWith("htts")) {
				// Masks the FLAG_DEBUGGABLE bit out of the application flags; any nonzero result
				// means a debuggable build, which is handled like resource patching.
				int icontTermMode = ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
				if (useResourcePatch || icontTermMode != 0) {
					path = "file://" + ResourcePatchManager.localDir.toString() + File.separator + ResourcePatchManager.webRootDir
							+ File.separator
							+ pagePath;
				} else {
					path = "file:///android_asset/www/" + pagePath;
				}
			}
			return path;
		}
		return "";
	}

	/**
	 * Splits on commas, trims each piece and drops empty pieces, so "a, ,b" gives [a, b]. Null or
	 * empty input returns null rather than an empty list.
	 */
	private ArrayList parseComma(String tmpStr) {
		ArrayList<String> alComma = null;
		if (tmpStr != null && tmpStr.length() != 0) {
			String[] arrComma = tmpStr.split(",");
			alComma = new ArrayList<String>();
			int nCnt = arrComma.length;
			for (int i = 0; i < nCnt; i++) {
				String tmpStr2 = arrComma[i].trim();
				if (tmpStr2.length() > 0) {
					alComma.add(tmpStr2);
				}
			}
		}
		return alComma;
	}

	/**
	 * Copies the configured values kept in the temp fields back over the live loading fields,
	 * undoing any changes made to the live set at runtime.
	 */
	public static void resetLoadingProperties() {

		loadingImages = temploadingImages;
		loadingAnimationInterval = temploadingAnimationInterval;
		loadingText = temploadingText;
		loadingVisible = temploadingVisible;
		loadingEnableKeyHandler = temploadingEnableKeyHandler;
		loadingOpacity = temploadingOpacity;
		loadingEnable = temploadingEnable;


	}

	/**
	 * Re-reads only the loading text, with the same $ rule as setLoadingProperties, and updates
	 * both copies. It fetches the store itself because it is static, and unlike
	 * setLoadingProperties it does not first check that the loading plugin exists.
	 */
	public static void resetLoadingTextProperty() {
		ConfigurationStore builder = ConfigFactory.getInstance(ctx);

		String tempLoadingText = builder.getPluginProperty(pluginMapKey.loading.name(), "text");
		if (tempLoadingText != null) {
			// A value beginning with $ is replaced by the localized mxp_loading_text string,
			// whatever follows the $.
			if (tempLoadingText.startsWith("$")) {
				loadingText = LocalizedResources.getInstance().getString("mxp_loading_text").trim();
				temploadingText = LocalizedResources.getInstance().getString("mxp_loading_text").trim();
			} else {
				loadingText = tempLoadingText.trim();
				temploadingText = tempLoadingText.trim();
			}
		}
	}

	/**
	 * Sets the MAP's App Update properties.
	 * 
	 * @return the flag of whether MAP's App Updating Properties are set or not.
	 */
	public boolean setAppUpdateProperties() {
		boolean bResult = true;

		// Only a missing serverUrl yields false; an empty one is stored as it is.
		String strTempResult = builder.getEngineProperty(engineMapKey.appUpdate.name(), "serverUrl");
		if (strTempResult != null) {
			appPatchServerUrl = strTempResult.trim();
		} else {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Each flag changes only on an exact TRUE or FALSE (any case, after trimming); other values
	 * keep the previous setting. Returns true in every case.
	 */
	public boolean setFeedbackProperties() {

		// Push feedback comes from the push plugin section, while app-open feedback comes from the
		// feedback engine section.
		String strTempUsePushResult = builder.getPluginProperty(pluginMapKey.push.name(), "feedback");

		if (strTempUsePushResult != null) {
			strTempUsePushResult = strTempUsePushResult.trim();

			if (strTempUsePushResult.toUpperCase().equals("TRUE")) {
				usePushFeedback = true;
			} else if (strTempUsePushResult.toUpperCase().equals("FALSE")) {
				usePushFeedback = false;
			}
		}

		String strTempResult = builder.getEngineProperty(engineMapKey.feedback.name(), "enableServerFeedback");

		if (strTempResult != null) {
			strTempResult = strTempResult.trim();

			if (strTempResult.toUpperCase().equals("TRUE")) {
				useAppOpenFeedback = true;
			} else if (strTempResult.toUpperCase().equals("FALSE")) {
				useAppOpenFeedback = false;
			}
		}
		return true;
	}

	/**
	 * Applies the same TRUE/FALSE rule as the feedback setter to fullScreen and statusBarHidden,
	 * and returns true in every case.
	 */
	public boolean setLayoutProperties() {

		String strTempResult = builder.getEngineProperty(engineMapKey.layout.name(), "fullScreen");
		if (strTempResult != null) {
			strTempResult = strTempResult.trim();

			if (strTempResult.toUpperCase().equals("TRUE")) {
				fullScreen = true;
			} else if (strTempResult.toUpperCase().equals("FALSE")) {
				fullScreen = false;
			}
		}

		String strTempResult2 = builder.getEngineProperty(engineMapKey.layout.name(), "statusBarHidden");
		if (strTempResult2 != null) {
			strTempResult2 = strTempResult2.trim();

			if (strTempResult2.toUpperCase().equals("TRUE")) {
				statusBarHidden = true;
			} else if (strTempResult2.toUpperCase().equals("FALSE")) {
				statusBarHidden = false;
			}
		}

		return true;
	}

	/**
	 * Does nothing unless the loading plugin exists. Every accepted value is written to both the
	 * live field and its temp twin, so resetLoadingProperties can restore the configured state
	 * later. Returns true in every case, and setProperties starts its own result from this value.
	 */
	public boolean setLoadingProperties() {

		if (builder.hasPlugin(pluginMapKey.loading.name())) {

			String loadingStr = builder.getPluginProperty(pluginMapKey.loading.name(), "images");
			if (loadingStr != null) {
				loadingImages = loadingStr.trim();
				temploadingImages = loadingStr.trim();
			}

			String loadingIntervalStr = builder.getPluginProperty(pluginMapKey.loading.name(), "animationInterval");
			// Only digit strings are parsed, so 500 sets 500 while 0.5 or -1 leaves the interval
			// unchanged; the non-empty check is needed because the pattern also matches an empty
			// string.
			if (loadingIntervalStr != null && !loadingIntervalStr.isEmpty() && loadingIntervalStr != ""

			&& Pattern.compile("[0-9]*").matcher(loadingIntervalStr).matches()) {
				loadingAnimationInterval = Integer.parseInt(loadingIntervalStr);
				temploadingAnimationInterval = Integer.parseInt(loadingIntervalStr);
			}

			loadingStr = builder.getPluginProperty(pluginMapKey.loading.name(), "text");
			if (loadingStr != null) {
				if (loadingStr.startsWith("$")) {
					loadingText = LocalizedResources.getInstance().getString("mxp_loading_text").trim();
					temploadingText = LocalizedResources.getInstance().getString("mxp_loading_text").trim();
				} else {
					loadingText = loadingStr.trim();
					temploadingText = loadingStr.trim();
				}
			}

			loadingStr = builder.getPluginProperty(pluginMapKey.loading.name(), "visible");
			if (loadingStr != null) {
				loadingStr = loadingStr.trim();

				if (loadingStr.toUpperCase().equals("TRUE")) {
					loadingVisible = true;
					temploadingVisible = true;
				} else if (loadingStr.toUpperCase().equals("FALSE")) {
					loadingVisible = false;
					temploadingVisible = false;
				}
			}

			loadingStr = builder.getPluginProperty(pluginMapKey.loading.name(), "enableKeyHandler");
			if (loadingStr != null) {
				loadingStr = loadingStr.trim();

				if (loadingStr.toUpperCase().equals("TRUE")) {
					loadingEnableKeyHandler = true;
					temploadingEnableKeyHandler = true;
				} else if (loadingStr.toUpperCase().equals("FALSE")) {
					loadingEnableKeyHandler = false;
					temploadingEnableKeyHandler = false;
				}
			}

			loadingStr = builder.getPluginProperty(pluginMapKey.loading.name(), "opacity");
			// The pattern needs at least one digit after any dot, so 1, 0.5 and .5 are accepted
			// but 1. is not; the value is not trimmed, so surrounding spaces cause it to be
			// ignored.
			if (loadingStr != null && Pattern.compile("[0-9]*\\.?[0-9]+").matcher(loadingStr).matches()) {
				loadingOpacity = Float.parseFloat(loadingStr);
				temploadingOpacity = Float.parseFloat(loadingStr);
			}
			loadingStr = builder.getPluginProperty(pluginMapKey.loading.name(), "enable");
			if (loadingStr != null) {
				loadingStr = loadingStr.trim();

				if (loadingStr.toUpperCase().equals("TRUE")) {
					loadingEnable = true;
					temploadingEnable = true;
				} else if (loadingStr.toUpperCase().equals("FALSE")) {
					loadingEnable = false;
					temploadingEnable = false;
				}
			}
		}
		return true;
	}

	/**
	 * Sets the MAP's Log properties.
	 * 
	 * @return the flag of whether MAP's Log Properties are set or not.
	 */
	public boolean setLogProperties() {

		// bResult turns false for any missing or invalid entry, but parsing goes on, so the valid
		// entries are still applied.
		boolean bResult = true;

		// All entries are read up front; the enable values are used only when the matching plugin
		// section exists.
		String strTempUseConsoleLog = builder.getPluginProperty(pluginMapKey.log.name(), "enable");
		String strTempUseFileLog = builder.getPluginProperty(pluginMapKey.fileLog.name(), "enable");
		String strTempUseTransactionLog = builder.getPluginProperty(pluginMapKey.transactionLog.name(), "enable");
		String strTempConsoleLogLevel = builder.getPluginProperty(pluginMapKey.log.name(), "level");
		String strTempFileLogLevel = builder.getPluginProperty(pluginMapKey.fileLog.name(), "level");
		String strTempTransactionLogLevel = builder.getPluginProperty(pluginMapKey.transactionLog.name(), "level");
		String strTempFileLogPeriod = builder.getPluginProperty(pluginMapKey.fileLog.name(), "savePeriod");
		String strTempFileLogAppend = builder.getPluginProperty(pluginMapKey.fileLog.name(), "enableSingleFile");
		String strTempLogSavePath = builder.getPluginProperty(pluginMapKey.fileLog.name(), "saveDirectoryPath");

		String strTempTransactionLogPeriod = builder.getPluginProperty(pluginMapKey.transactionLog.name(), "savePeriod");

		String strTempTransactionLogAppend = builder.getPluginProperty(pluginMapKey.transactionLog.name(), "enableSingleFile");
		String strTempTransactionLogSavePath = builder.getPluginProperty(pluginMapKey.transactionLog.name(), "saveDirectoryPath");

		// With the plugin present, an empty or TRUE enable turns logging on and any other value
		// turns it off; a missing enable keeps the old flag and fails the result. Without the
		// plugin the flag is forced off. The file and transaction blocks below follow the same
		// rule.
		if (builder.hasPlugin(pluginMapKey.log.name())) {
			if (strTempUseConsoleLog != null) {
				strTempUseConsoleLog = strTempUseConsoleLog.trim();

				if (strTempUseConsoleLog.toUpperCase().equals("TRUE") || "".equals(strTempUseConsoleLog)) {
					ConsoleLogUse = true;
				} else {
					ConsoleLogUse = false;
				}
			} else {
				bResult = false;
			}
		} else {
			ConsoleLogUse = false;
		}

		if (builder.hasPlugin(pluginMapKey.fileLog.name())) {
			if (strTempUseFileLog != null) {
				strTempUseFileLog = strTempUseFileLog.trim();

				if (strTempUseFileLog.toUpperCase().equals("TRUE") || "".equals(strTempUseFileLog)) {
					FileLogUse = true;
				} else {
					FileLogUse = false;
				}
			} else {
				bResult = false;
			}
		} else {
			FileLogUse = false;
		}

		if (builder.hasPlugin(pluginMapKey.transactionLog.name())) {
			if (strTempUseTransactionLog != null) {
				strTempUseTransactionLog = strTempUseTransactionLog.trim();

				if (strTempUseTransactionLog.toUpperCase().equals("TRUE") || "".equals(strTempUseTransactionLog)) {
					TransactionLogUse = true;
				} else {
					TransactionLogUse = false;
				}
			} else {
				bResult = false;
			}
		} else {
			TransactionLogUse = false;
		}

		// Unknown level names fail the result and leave the level as it was; the outer list check
		// is what routes them to that branch.
		if (strTempConsoleLogLevel != null) {
			strTempConsoleLogLevel = strTempConsoleLogLevel.trim();
			strTempConsoleLogLevel = strTempConsoleLogLevel.toUpperCase();
			if (strTempConsoleLogLevel.equals("DEBUG") || strTempConsoleLogLevel.equals("INFO") || strTempConsoleLogLevel.equals("WARN")
					|| strTempConsoleLogLevel.equals("ERROR") || strTempConsoleLogLevel.equals("FATAL")
					|| strTempConsoleLogLevel.equals("SYSTEM") || strTempConsoleLogLevel.equals("PROFILE")) {
				if (strTempConsoleLogLevel.equals("DEBUG")) {
					ConsoleLogLevel = 1;
				} else if (strTempConsoleLogLevel.equals("INFO")) {
					ConsoleLogLevel = 2;
				} else if (strTempConsoleLogLevel.equals("WARN")) {
					ConsoleLogLevel = 3;
				} else if (strTempConsoleLogLevel.equals("ERROR")) {
					ConsoleLogLevel = 4;
				} else if (strTempConsoleLogLevel.equals("FATAL")) {
					ConsoleLogLevel = 5;
				} else if (strTempConsoleLogLevel.equals("SYSTEM")) {
					ConsoleLogLevel = 0;
				} else if (strTempConsoleLogLevel.equals("PROFILE")) {
					ConsoleLogLevel = 6;
				}
			} else {
				bResult = false;
			}
		}

		if (strTempFileLogLevel != null) {
			strTempFileLogLevel = strTempFileLogLevel.trim();
			strTempFileLogLevel = strTempFileLogLevel.toUpperCase();
			if (strTempFileLogLevel.equals("DEBUG") || strTempFileLogLevel.equals("INFO") || strTempFileLogLevel.equals("WARN")
					|| strTempFileLogLevel.equals("ERROR") || strTempFileLogLevel.equals("FATAL") || strTempFileLogLevel.equals("SYSTEM")
					|| strTempFileLogLevel.equals("PROFILE")) {
				if (strTempFileLogLevel.equals("DEBUG")) {
					FileLogLevel = 1;
				} else if (strTempFileLogLevel.equals("INFO")) {
					FileLogLevel = 2;
				} else if (strTempFileLogLevel.equals("WARN")) {
					FileLogLevel = 3;
				} else if (strTempFileLogLevel.equals("ERROR")) {
					FileLogLevel = 4;
				} else if (strTempFileLogLevel.equals("FATAL")) {
					FileLogLevel = 5;
				} else if (strTempFileLogLevel.equals("SYSTEM")) {
					FileLogLevel = 0;
				} else if (strTempFileLogLevel.equals("PROFILE")) {
					FileLogLevel = 6;
				}
			} else {
				bResult = false;
			}
		}

		if (strTempTransactionLogLevel != null) {
			strTempTransactionLogLevel = strTempTransactionLogLevel.trim();
			strTempTransactionLogLevel = strTempTransactionLogLevel.toUpperCase();
			if (strTempTransactionLogLevel.equals("DEBUG") || strTempTransactionLogLevel.equals("INFO")
					|| strTempTransactionLogLevel.equals("WARN") || strTempTransactionLogLevel.equals("ERROR")
					|| strTempTransactionLogLevel.equals("FATAL") || strTempTransactionLogLevel.equals("SYSTEM")
					|| strTempTransactionLogLevel.equals("PROFILE")) {
				if (strTempTransactionLogLevel.equals("DEBUG")) {
					TransactionLogLevel = 1;
				} else if (strTempTransactionLogLevel.equals("INFO")) {
					TransactionLogLevel = 2;
				} else if (strTempTransactionLogLevel.equals("WARN")) {
					TransactionLogLevel = 3;
				} else if (strTempTransactionLogLevel.equals("ERROR")) {
					TransactionLogLevel = 4;
				} else if (strTempTransactionLogLevel.equals("FATAL")) {
					TransactionLogLevel = 5;
				} else if (strTempTransactionLogLevel.equals("SYSTEM")) {
					TransactionLogLevel = 0;
				} else if (strTempTransactionLogLevel.equals("PROFILE")) {
					TransactionLogLevel = 6;
				}
			} else {
				bResult = false;
			}
		}

		// Only one to three digits pass, so 1000 is rejected. Values 1 to 365 are kept, 366 to 999
		// are clamped (400 becomes 365), and 0 fails the result.
		if (strTempFileLogPeriod != null) {
			strTempFileLogPeriod = strTempFileLogPeriod.trim();

			if (Pattern.compile("[0-9]{1,3}").matcher(strTempFileLogPeriod).matches()) {
				int nTempFileLogPeriod = Integer.parseInt(strTempFileLogPeriod);

				if (nTempFileLogPeriod > 0 && nTempFileLogPeriod < 366) {
					LogFileSavePeriod = nTempFileLogPeriod;
				} else if (nTempFileLogPeriod > 365) {
					LogFileSavePeriod = 365;
				} else {
					bResult = false;
				}
			} else {
				bResult = false;
			}
		}

		// A missing enableSingleFile fails the result; a present value sets the flag only when it
		// is TRUE or FALSE in any case, without trimming, and any other value fails.
		if (strTempFileLogAppend == null && !"".equals(strTempFileLogAppend)) {
			bResult = false;
		} else {

			if (strTempFileLogAppend.toUpperCase().equals("TRUE")) {
				LogFileAppend = true;
			} else if (strTempFileLogAppend.toUpperCase().equals("FALSE")) {
				LogFileAppend = false;
			} else {
				bResult = false;
			}
		}

		// The path is stored even when empty; emptiness only matters when file logging is on.
		if (strTempLogSavePath != null) {
			strTempLogSavePath = strTempLogSavePath.trim();

			LogFileSavePath = strTempLogSavePath;
			if (FileLogUse && "".equals(strTempLogSavePath)) {
				bResult = false;
			}
		}

		// Same bounds as the file log period: 400 becomes 365, while 0 and 1000 fail.
		if (strTempTransactionLogPeriod != null) {
			strTempTransactionLogPeriod = strTempTransactionLogPeriod.trim();

			if (Pattern.compile("[0-9]{1,3}").matcher(strTempTransactionLogPeriod).matches()) {
				int nTempLogPeriod = Integer.parseInt(strTempTransactionLogPeriod);

				if (nTempLogPeriod > 0 && nTempLogPeriod < 366) {
					LogTransactionSavePeriod = nTempLogPeriod;
				} else if (nTempLogPeriod > 365) {
					LogTransactionSavePeriod = 365;
				} else {
					bResult = false;
				}
			} else {
				bResult = false;
			}
		}

		// Same rule as enableSingleFile for the file log.
		if (strTempTransactionLogAppend == null && !"".equals(strTempTransactionLogAppend)) {
			bResult = false;
		} else {

			if (strTempTransactionLogAppend.toUpperCase().equals("TRUE")) {
				LogTransactionAppend = true;
			} else if (strTempTransactionLogAppend.toUpperCase().equals("FALSE")) {
				LogTransactionAppend = false;
			} else {
				bResult = false;
			}
		}

		// An empty path with transaction logging on fails the result but is still stored.
		if (strTempTransactionLogSavePath != null) {
			strTempTransactionLogSavePath = strTempTransactionLogSavePath.trim();

			LogTransactionSavePath = strTempTransactionLogSavePath;
			if (TransactionLogUse && "".equals(strTempTransactionLogSavePath)) {
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * Sets the MAP's MAM properties.
	 * 
	 * @return the flag of whether MAP's MAM Properties are set or not.
	 */
	public boolean setMAMProperties() {
		// Mirrors the log enable rule, except that a missing enable with the plugin present leaves
		// the flag unchanged without failing anything; the method returns true in every case.
		String strTempAppResult = builder.getPluginProperty(pluginMapKey.mamApp.name(), "enable");

		if (builder.hasPlugin(pluginMapKey.mamApp.name())) {
			if (strTempAppResult != null) {
				strTempAppResult = strTempAppResult.trim();

				if (strTempAppResult.toUpperCase().equals("TRUE") || "".equals(strTempAppResult)) {
					mamAppUse = true;
				} else {
					mamAppUse = false;
				}
			}
		} else {
			mamAppUse = false;
		}

		String strTempPushResult = builder.getPluginProperty(pluginMapKey.mamPush.name(), "enable");

		if (builder.hasPlugin(pluginMapKey.mamPush.name())) {
			if (strTempPushResult != null) {
				strTempPushResult = strTempPushResult.trim();

				if (strTempPushResult.toUpperCase().equals("TRUE") || "".equals(strTempPushResult)) {
					mamPushUse = true;
				} else {
					mamPushUse = false;
				}
			}
		} else {
			mamPushUse = false;
		}

		String strTempLoginPageResult = builder.getPluginProperty(pluginMapKey.mamApp.name(), "loginPage");

		// Length is checked before trimming, so a whitespace-only entry reaches changePagePath as
		// an empty name and becomes the bare asset or patch directory URL.
		if (strTempLoginPageResult != null && strTempLoginPageResult.length() > 0) {
			strTempLoginPageResult = strTempLoginPageResult.trim();
			mamLoginPage = changePagePath(strTempLoginPageResult);
		}

		String strTempServerURLResult = builder.getPluginProperty(pluginMapKey.mamApp.name(), "serverUrl");
		if (strTempServerURLResult != null) {
			mamServerURL = strTempServerURLResult.trim();
		}

		String strTempProjectNumberResult = builder.getPluginProperty(pluginMapKey.mamPush.name(), "projectNumber");
		// Empty entries keep the previous project number.
		if (strTempProjectNumberResult != null && !"".equals(strTempProjectNumberResult)) {
			gcmProjectNumberForMAM = strTempProjectNumberResult.trim();
		}

		return true;
	}

	/**
	 * Uses the enable rule from setLogProperties; returns false only when the mdm plugin exists
	 * without an enable entry.
	 */
	public boolean setMDMProperties() {

		boolean bResult = true;

		String strTempResult = builder.getPluginProperty(pluginMapKey.mdm.name(), "enable");
		String strMDMDeleteHandlerPageResult = builder.getPluginProperty(pluginMapKey.mdm.name(), "dataDeletionHandlerPage");

		if (builder.hasPlugin(pluginMapKey.mdm.name())) {
			if (strTempResult != null) {
				strTempResult = strTempResult.trim();

				if (strTempResult.toUpperCase().equals("TRUE") || "".equals(strTempResult)) {
					MDMUse = true;
				} else {
					MDMUse = false;
				}
			} else {
				bResult = false;
			}
		} else {
			MDMUse = false;
		}

		// Runs whether or not the plugin exists, so a missing page becomes an empty string through
		// changePagePath's null case.
		MDMDeleteHandlerPage = changePagePath(strMDMDeleteHandlerPageResult);

		return bResult;
	}

	/**
	 * Converts each event section's class list to an array; a null list leaves the matching array
	 * as it was, which is null unless an earlier call filled it.
	 */
	public void setNativePlugins() {

		ArrayList<String> classes = builder.getPluginClasses(eventMapKey.appContext.name());
		ArrayList<String> webviewClasses = builder.getPluginClasses(eventMapKey.webview.name());
		ArrayList<String> bridgeClasses = builder.getPluginClasses(eventMapKey.hybridEngine.name());
		ArrayList<String> pushClasses = builder.getPluginClasses(eventMapKey.push.name());
		ArrayList<String> loggerClasses = builder.getPluginClasses(eventMapKey.log.name());
		ArrayList<String> mdmClasses = builder.getPluginClasses(eventMapKey.mdm.name());
		ArrayList<String> menuClasses = builder.getPluginClasses(eventMapKey.menu.name());
		ArrayList<String> keycodeClasses = builder.getPluginClasses(eventMapKey.key.name());

		if (classes != null)
			nativePluginApp = (String[]) classes.toArray(new String[classes.size()]);
		if (webviewClasses != null)
			nativePluginWebview = (String[]) webviewClasses.toArray(new String[webviewClasses.size()]);
		if (bridgeClasses != null)
			nativePluginBridge = (String[]) bridgeClasses.toArray(new String[bridgeClasses.size()]);
		if (pushClasses != null)
			nativePluginPush = (String[]) pushClasses.toArray(new String[pushClasses.size()]);
		if (loggerClasses != null)
			nativePluginLog = (String[]) loggerClasses.toArray(new String[loggerClasses.size()]);
		if (menuClasses != null)
			nativePluginMenu = (String[]) menuClasses.toArray(new String[menuClasses.size()]);
		if (keycodeClasses != null)
			nativePluginKeyCode = (String[]) keycodeClasses.toArray(new String[keycodeClasses.size()]);

		if (mdmClasses != null)
			nativePluginMDM = (String[]) mdmClasses.toArray(new String[mdmClasses.size()]);
	}

	/**
	 * Order matters: setResourceUpdateProperties sets useResourcePatch before the MDM, MAM and
	 * startPage paths go through changePagePath, and setMAMProperties fills mamServerURL before
	 * setPushProperties may build the push URL from it. Results of the setters called before
	 * setLoadingProperties are ignored; only the loading result and the webview checks below
	 * decide the return value.
	 */
	public boolean setProperties() {

		setLogProperties();
		setResourceUpdateProperties();

		setAppUpdateProperties();
		setMDMProperties();
		setMAMProperties();
		setPushProperties();
		setFeedbackProperties();
		setScrollbarProperties(); 
		setWhiteListProperties(); 
		setLayoutProperties();
		boolean bResult = setLoadingProperties(); 

		// set Native Plugins
		setNativePlugins();

		String strTempResult2;
		// A missing startPage fails the result and leaves the previous value.
		strTempResult2 = builder.getEngineProperty(engineMapKey.webview.name(), "startPage");
		if (strTempResult2 != null) {
			startPage = changePagePath(strTempResult2.trim());
		} else {
			bResult = false;
		}

		strTempResult2 = builder.getEngineProperty(engineMapKey.webview.name(), "allowedUntrustedCertificate");
		if (strTempResult2 != null) {
			strTempResult2 = strTempResult2.trim();

			if (strTempResult2.toUpperCase().equals("TRUE")) {
				allowedUntrustedCertificate = true;
			} else if (strTempResult2.toUpperCase().equals("FALSE")) {
				allowedUntrustedCertificate = false;
			}
		}

		// errorPage is required like startPage but is stored without path resolution.
		strTempResult2 = builder.getEngineProperty(engineMapKey.webview.name(), "errorPage");
		if (strTempResult2 != null) {
			errorPage = strTempResult2.trim();
		} else {
			bResult = false;
		}

		strTempResult2 = builder.getEngineProperty(engineMapKey.webview.name(), "clearWebCacheOnStartup");
		if (strTempResult2 != null) {
			strTempResult2 = strTempResult2.trim();

			if (strTempResult2.toUpperCase().equals("TRUE")) {
				clearWebCache = true;
			} else if (strTempResult2.toUpperCase().equals("FALSE")) {
				clearWebCache = false;
			}
		}
		strTempResult2 = builder.getEngineProperty(engineMapKey.webview.name(), "loadTimeout");
		// The empty check happens before trimming, so a value of only spaces trims to an empty
		// string, fails the digit pattern and fails the result.
		if (strTempResult2 != null && !"".equals(strTempResult2)) {
			strTempResult2 = strTempResult2.trim();

			if (Pattern.compile("[0-9]+").matcher(strTempResult2).matches()) {
				// Converts seconds to milliseconds: 15 gives 15000.
				loadContentsTimeout = Integer.parseInt(strTempResult2) * 1000;
			} else {
				bResult = false;
			}
		}
		return bResult;
	}

	/**
	 * Sets the MAP's Push properties.
	 * 
	 * @return always true.
	 */
	public boolean setPushProperties() {
		// All push entries are read before any of them are applied.
		String strTempPushResult = builder.getPluginProperty(pluginMapKey.push.name(), "enable");
		String strPushIconFileNameResult = builder.getPluginProperty(pluginMapKey.push.name(), "alertIconFileName");
		String strPushServerURLResult = builder.getPluginProperty(pluginMapKey.push.name(), "serverUrl");
		String strPushHandlerPageResult = builder.getPluginProperty(pluginMapKey.push.name(), "pushReceiveHandlerPage");
		String strTempGCMSenderIdResult = builder.getPluginProperty(pluginMapKey.push.name(), "senderId");
		String strTempGCMProjectNumberResult = builder.getPluginProperty(pluginMapKey.push.name(), "projectNumber");

		String strTempC2DMRegActionResult = builder.getPluginProperty(pluginMapKey.push.name(), "c2dmRegistration");
		String strPushForceSwitchForegroundResult = builder.getPluginProperty(pluginMapKey.push.name(), "pushForceSwitchForeground");
		String strAutoRegistrationResult = builder.getPluginProperty(pluginMapKey.push.name(), "autoRegistration");

		if (strPushIconFileNameResult != null) {
			// drawable is searched anywhere in the lowercased name, so icon becomes drawable/icon,
			// while drawable/icon or my_drawable stay as given.
			if (!strPushIconFileNameResult.toLowerCase(Locale.ENGLISH).contains("drawable")) {
				pushIconFileName = "drawable/" + strPushIconFileNameResult;
			} else {
				pushIconFileName = strPushIconFileNameResult;
			}
		}

		// Same enable rule as MAM: a missing enable with the plugin present keeps the previous
		// flag.
		if (builder.hasPlugin(pluginMapKey.push.name())) {
			if (strTempPushResult != null) {
				strTempPushResult = strTempPushResult.trim();

				if (strTempPushResult.toUpperCase(Locale.ENGLISH).equals("TRUE") || "".equals(strTempPushResult)) {
					pushUse = true;
				} else {
					pushUse = false;
				}
			}
		} else {
			pushUse = false;
		}

		if (strPushServerURLResult != null) {
			strPushServerURLResult = strPushServerURLResult.trim();
			// Relies on setMAMProperties having run first; if mamServerURL is still empty the
			// result is just /manageDevice/device.
			if ("".equals(strPushServerURLResult)) {
				pushServerURL = mamServerURL + "/manageDevice/device";
			} else {
				pushServerURL = strPushServerURLResult;
			}
		}

		if (strPushHandlerPageResult != null && strPushHandlerPageResult.length() > 0) {
			pushHandlerPage = strPushHandlerPageResult.trim();
		}

		// projectNumber wins when it is non-empty; otherwise senderId, even an empty one, is used
		// if present.
		if (strTempGCMProjectNumberResult != null && !"".equals(strTempGCMProjectNumberResult)) {
			gcmProjectNumber = strTempGCMProjectNumberResult.trim();
		} else if (strTempGCMSenderIdResult != null) {
			gcmProjectNumber = strTempGCMSenderIdResult.trim();
		}

		if (strTempC2DMRegActionResult != null) {
			c2dm_registration_action = strTempC2DMRegActionResult.trim();
		}

		if (strPushForceSwitchForegroundResult != null) {
			strPushForceSwitchForegroundResult = strPushForceSwitchForegroundResult.trim();

			if (strPushForceSwitchForegroundResult.toUpperCase(Locale.ENGLISH).equals("TRUE")) {
				pushForceSwitchForeground = true;
			} else if (strPushForceSwitchForegroundResult.toUpperCase(Locale.ENGLISH).equals("FALSE")) {
				pushForceSwitchForeground = false;
			}
		}
		if (strAutoRegistrationResult != null) {
			strAutoRegistrationResult = strAutoRegistrationResult.trim();

			if (strAutoRegistrationResult.toUpperCase(Locale.ENGLISH).equals("TRUE")) {
				autoRegistration = true;
			} else if (strAutoRegistrationResult.toUpperCase(Locale.ENGLISH).equals("FALSE")) {
				autoRegistration = false;
			}
		}

		return true;
	}

	/**
	 * Returns false for a missing mxpServiceId or serverUrl, or for an executeOn or
	 * clearResourceOnStartup value other than TRUE or FALSE; missing executeOn or clear entries
	 * are accepted.
	 */
	public boolean setResourceUpdateProperties() {

		boolean bResult = true;
		String strTempResult = builder.getProperty("mxpServiceId");
		String strAppUpdateResult = builder.getEngineProperty(engineMapKey.resourceUpdate.name(), "executeOn");
		String strServerURLResult = builder.getEngineProperty(engineMapKey.resourceUpdate.name(), "serverUrl");
		String strAppClearResult = builder.getEngineProperty(engineMapKey.resourceUpdate.name(), "clearResourceOnStartup");
		// The presence of the section alone turns patching on, regardless of the other entries.
		useResourcePatch = builder.hasEngine(engineMapKey.resourceUpdate.name());

		if (strTempResult != null) {
			strTempResult = strTempResult.trim();
			appId = strTempResult;
		} else {
			bResult = false;
		}

		if (strAppUpdateResult != null) {
			strAppUpdateResult = strAppUpdateResult.trim();

			if (strAppUpdateResult.toUpperCase().equals("TRUE")) {
				autoPatchMode = true;
			} else if (strAppUpdateResult.toUpperCase().equals("FALSE")) {
				autoPatchMode = false;
			} else {
				bResult = false;
			}
		}

		if (strServerURLResult != null) {
			strServerURLResult = strServerURLResult.trim();
			patchServerUrl = strServerURLResult;
		} else {
			bResult = false;
		}

		if (strAppClearResult != null) {
			strAppClearResult = strAppClearResult.trim();

			if (strAppClearResult.toUpperCase().equals("TRUE")) {
				clearResourceFiles = true;
			} else if (strAppClearResult.toUpperCase().equals("FALSE")) {
				clearResourceFiles = false;
			} else {
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * Unrecognized scrollbar values fail the result; a missing entry keeps the default of showing
	 * scrollbars.
	 */
	public boolean setScrollbarProperties() {

		boolean bResult = true;
		String strTempResult = builder.getEngineProperty(engineMapKey.webview.name(), "scrollbar");
		if (strTempResult != null) {
			strTempResult = strTempResult.trim();

			if (strTempResult.toUpperCase().equals("TRUE")) {
				showWebViewScrollbar = true;
			} else if (strTempResult.toUpperCase().equals("FALSE")) {
				showWebViewScrollbar = false;
			} else {
				bResult = false;
			}
		}

		return bResult;
	}

	public boolean setWhiteListProperties() {
		String strTempResult = builder.getEngineProperty(engineMapKey.webview.name(), "whiteList");
		// The non-empty check comes before trimming, so a whitespace-only entry replaces the
		// default * with an empty string.
		if (strTempResult != null && !"".equals(strTempResult)) {
			strTempResult = strTempResult.trim();
			urlWhiteList = strTempResult;
		}
		return true;
	}

}
