/*
 * Drives an activity's web view through resource-patch setup and page loading. onCreate builds the
 * patch manager, script loader and update dialog handler; initUpdatePatch then compares the app
 * version and build times stored in PrefManager with the installed package. From that it either
 * wipes the local patch folders and reinstalls on a background thread (setHybridResource), or goes
 * straight to runMainPage. loadPage picks the start page, a push handler page or an intent URL,
 * and queues DelegatorAction objects that executeDynamicJavaScript runs once and clears. UI work
 * is posted through runOnUiThread runnables, and the static isDestroy flag set by onAppDestroy
 * stops later progress dialogs from showing.
 */
package com.solvador.command;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellevel.mxp.module.comm.socket.message.AppIntentLauncher;
import com.wellevel.mxp.module.pushnotification.MPushNotificationFeedback;
import com.wellevel.mxp.module.pushnotification.MPushUtil;
import com.solvador.MXPApplication;
import com.solvador.script.ScriptLoader;
import com.solvador.c2dm.core.C2DMControlService;
import com.solvador.c2dm.preferences.C2DMPref;
import com.solvador.command.file.FileUtils;
import com.solvador.command.layout.LayoutWindowState;
import com.solvador.command.resourceUpdate.ResourceUpdateIF;
import com.solvador.layout.manager.MXPHybridLayoutBridge;
import com.solvador.log.MxpLogger;
import com.solvador.r2client.engine.R2DeviceEngineStatus;
import com.solvador.util.LocalizedResources;
import com.solvador.util.PrefManager;
import com.solvador.util.ResourcePatchManager;
import com.solvador.util.ResourceUpdateHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MxpBaseDelegator {

	/**
	 * Read and written only through the synchronized isBounds and setBounds, so threads see one
	 * value.
	 */
	private boolean bound = false;
	protected MXPWebView appView;
	protected MXPBaseActivity mxp = null;
	protected ProgressDialog spinnerDialog = null;
	protected LinearLayout root;
	ResourceUpdateHandler userInterface = null;
	/**
	 * Static, so it is shared by every delegator; onAppDestroy sets it and setHybridResource reads
	 * it to decide whether the progress dialog may be shown.
	 */
	public static boolean isDestroy = false;
	private RelativeLayout headerLayout = null;
	private RelativeLayout footerLayout = null;
	protected ScriptLoader decryptedJavascriptManager = null;
	ResourcePatchManager updateUtil = null;
	ProgressDialog progress = null;
	/**
	 * When true (the default), onCreate applies window flags, initUpdatePatch does its patch
	 * checks and loadMXPPage loads only in the release build without patching. When false,
	 * loadMXPPage loads the page and builds the header, web view and footer layout itself.
	 */
	private boolean isUseSplashImage = true;
	private boolean mainActivity = true;

	/**
	 * Lets removeSplashImage post its runnable at most once.
	 */
	private boolean isFirstShow = true;

	/**
	 * Holds queued DelegatorAction items, which may include nulls because processPushIntent can
	 * return null. add and remove are synchronized, but executeDynamicJavaScript is not.
	 */
	private ArrayList dynamicScripts = new ArrayList();

	public MxpBaseDelegator(MXPBaseActivity mxp) {

		this.mxp = mxp;
	}

	/**
	 * Writing "0" overrides the real stored version, and initAppVersion fills only a missing key,
	 * so the value stays "0" until setResourceUpdateAppVersion promotes the temp version.
	 */
	private void clearAppVersion() {

		(PrefManager.getInstance(MXPApplication.getInstance()))
				.setValue(PrefManager.PatchKey.appVersion.name(), "0");
	}

	private void clearCurrentPatchVersion() {

		(PrefManager.getInstance(MXPApplication.getInstance())).setValue(
				PrefManager.PatchKey.currentPatchVersion.name(), "0");
	}

	/**
	 * Needs updateUtil, so it can run only after onCreate. mkdir makes only the last path level,
	 * so each base directory must already exist. The init calls after the two clears leave both
	 * keys at "0", because they are no longer null.
	 */
	private void clearUpdatePatch() {

		updateUtil.deleteTempDir();
		File destDir1 = new File(ResourcePatchManager.localDir,
				ResourcePatchManager.tempDirName);
		File destDir2 = new File(ResourcePatchManager.localDir,
				ResourcePatchManager.webRootDir);
		File destDir3 = new File(ResourcePatchManager.sdcardDir,
				ResourcePatchManager.tempDirName);

		if (!destDir1.exists()) {
			destDir1.mkdir();
		}
		if (!destDir2.exists()) {
			destDir2.mkdir();
		}
		if (!destDir3.exists()) {
			destDir3.mkdir();
		}

		clearAppVersion();
		clearCurrentPatchVersion();
		initAppVersion();
		initCurrentPatchVersion();

		if (appView != null)
			appView.clearCache(true);

	}

	/**
	 * Falls back to "1" when the package lookup throws.
	 */
	private String getCurrentAppVerion() {

		PackageManager packMgmr = (MXPApplication.getInstance())
				.getPackageManager();
		String curAppVersion = "1";
		try {
			curAppVersion = packMgmr.getPackageInfo(
					(MXPApplication.getInstance()).getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return curAppVersion;
	}

	/**
	 * Writes only when the key is absent, so on first run appVersion becomes "0" and an existing
	 * value is kept.
	 */
	private void initAppVersion() {

		PrefManager prefManager = PrefManager.getInstance(MXPApplication.getInstance());
		if (prefManager.getValue(PrefManager.PatchKey.appVersion.name()) == null) {
			prefManager.setValue(PrefManager.PatchKey.appVersion.name(), "0");
		}
	}

	private void initCurrentPatchVersion() {

		PrefManager prefManager = PrefManager.getInstance(MXPApplication.getInstance());
		if (prefManager.getValue(PrefManager.PatchKey.currentPatchVersion
				.name()) == null) {
			prefManager.setValue(
					PrefManager.PatchKey.currentPatchVersion.name(), "0");
		}
	}

	/**
	 * API 11 through 15 gets ADJUST_PAN; every other level gets ADJUST_RESIZE.
	 */
	private void initSoftInputMode() {
		if (11 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= 15) {
			mxp.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} else {
			mxp.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/**
	 * True when the update time or the stored build time is older than the current build time. For
	 * example, with build time 200: update 100 gives true; update 300 with stored 150 gives true;
	 * update 300 with stored 250 gives false. All three values must parse as longs.
	 */
	private boolean isChangedBuildTime() {
		PrefManager prefManager = PrefManager.getInstance(MXPApplication.getInstance());
		String updateTime = R2DeviceEngineStatus.getUpdateTime(mxp);
		String currentBuildTime = R2DeviceEngineStatus.getAppBuildTime(mxp);
		String installedBuildTime = prefManager.getValue(PrefManager.PatchKey.appBuildtime
				.name());

		return (Long.parseLong(updateTime) < Long
				.parseLong(currentBuildTime)) ? true
				: (Long.parseLong(installedBuildTime) < Long
						.parseLong(currentBuildTime)) ? true : false;
	}

	/**
	 * True whenever the stored appVersion differs from the package versionName. After a reset to
	 * "0", a versionName of "2.1" gives true, so a first run or an upgrade triggers
	 * clearUpdatePatch.
	 */
	private boolean isClearUpdatePatch() {

		PrefManager prefManager = PrefManager.getInstance(MXPApplication.getInstance());
		String curAppVersion = getCurrentAppVerion();
		String installedAppVersion = prefManager
				.getValue(PrefManager.PatchKey.appVersion.name());
		return curAppVersion.equals(installedAppVersion) ? false : true;
	}

	/**
	 * Returns null when the flag is absent; executeDynamicJavaScript skips null entries, so
	 * queuing the result is harmless.
	 */
	private DelegatorAction processLocalNotificationIntent() {
		return (mxp.getIntent().getBooleanExtra("isLocalNotification", false) ? new LocalNotificationHandler(
				this) : null);
	}

	private DelegatorAction processPushIntent() {
		return (mxp.getIntent().getBooleanExtra("isPush", false) ? new PushMessageHandler(
				this) : null);
	}

	/**
	 * In auto-patch mode this marks an update as running and asks the patch server with no
	 * callback; reRunR2Client later clears that flag. Otherwise it returns straight to the start
	 * page. A JSONException is only printed.
	 */
	final void runMainPage() {
		if (MxpBaseProperties.autoPatchMode) {
			try {
				R2DeviceEngineStatus.isExecutingUpdateResource = true;
				updateUtil.requestPatchInfo(
						MxpBaseProperties.patchServerUrl, (ResourceUpdateIF) null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ResourcePatchManager.returnToStartPage();
		}
	}

	/**
	 * Every payload carries the open time. A push open (when usePushFeedback is on) adds the
	 * tracking id "t" from the stored push, matched by pushNotificationId (default 0), plus the
	 * remaining count and open type 2 or 1. A normal open (when useAppOpenFeedback is on) stores
	 * type 0 and sends it through the retry runnable. When neither case holds, nothing is saved.
	 */
	private void setFeedbackData(boolean isPushIntent, boolean isNewIntent) {
		MPushNotificationFeedback pushFeedback = new MPushNotificationFeedback(mxp);
		try {
			JSONObject pushFeedbackData = new JSONObject();
			pushFeedbackData.put(
					MPushNotificationFeedback.pushFeedbackKey.appOpenDateTime
							.name(), MPushUtil.getCurTime());

			if(isPushIntent && MxpBaseProperties.usePushFeedback) {
				JSONObject data = pushFeedback.getReceivedPushData(String.valueOf(mxp.getIntent()
						.getIntExtra("pushNotificationId", 0)));
				if(data != null) {
					if (data.has("t")) {
						String trackingId = data.getString("t");
						pushFeedbackData.put(
								MPushNotificationFeedback.pushFeedbackKey.trackingId
										.name(), trackingId);
					}
				}
				int remainingNotificationCount = pushFeedback.getRemainingNotificationCount();
				pushFeedbackData.put(MPushNotificationFeedback.pushFeedbackKey.remainingNotificationCount.name(), remainingNotificationCount);

				// app open type: 2 when reopened by a new intent, 1 when opened from a push
				if(isNewIntent) {
					pushFeedbackData.put(
							MPushNotificationFeedback.pushFeedbackKey.appOpenType
									.name(), 2);
				}else {
					pushFeedbackData.put(
							MPushNotificationFeedback.pushFeedbackKey.appOpenType
									.name(), 1);
				}
				// Casting the milliseconds to int keeps only the low 32 bits, so the file key can
				// be negative.
				pushFeedback.makeFeedbackDataSaveToFile(String.valueOf((int)System.currentTimeMillis()), pushFeedbackData);
				new Thread(new PushFeedbackRunnable(this,pushFeedback)).start();
			}else if(!isPushIntent && MxpBaseProperties.useAppOpenFeedback){
				// app open type 0: normal launch
				pushFeedbackData.put(
						MPushNotificationFeedback.pushFeedbackKey.appOpenType
								.name(), 0);
				pushFeedback.makeFeedbackDataSaveToFile(String.valueOf((int)System.currentTimeMillis()), pushFeedbackData);
				new Thread(new PushFeedbackRetryRunnable(this,pushFeedback)).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog can't be cancelled, so the user waits for the update thread. After destroy,
	 * progress is set to null instead of shown, so getProgressDialog returns null. The thread is a
	 * daemon and does not keep the process alive.
	 */
	private void setHybridResource() {

		progress = new ProgressDialog(mxp);
		progress.setMessage(LocalizedResources.getInstance().getString2(
				"mxp_resourceupdate_msg_initializing"));
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		if (!isDestroy) {
			progress.show();
		}else {
			progress = null;
		}
		Thread t1 = new ResourceUpdateThread(this);

		t1.setDaemon(true);
		t1.start();
	}

	/**
	 * appVersion is updated only after a successful write, and only then is tempAppVersion
	 * removed; if the write fails, the temp value stays for the next call. initUpdatePatch sets
	 * tempAppVersion before starting setHybridResource.
	 */
	final void setResourceUpdateAppVersion() {
		PrefManager prefManager = PrefManager.getInstance(MXPApplication.getInstance());
		String appVersion = prefManager
				.getValue(PrefManager.PatchKey.tempAppVersion.name());

		if (appVersion != null) {
			if (prefManager.setValue(PrefManager.PatchKey.appVersion.name(),
					appVersion)) {
				prefManager.remove(PrefManager.PatchKey.tempAppVersion.name());
			}
		}
	}

	public synchronized void addDynamicJavaScript(DelegatorAction action) {

		dynamicScripts.add(action);
	}

	/**
	 * With the splash on, root is set as the content view but kept invisible until
	 * removeSplashImage. The web view is added here only when no UI configuration is used. The
	 * debug alert shows once, and only if www/hybridlayout.xml exists without a root-level copy
	 * and an update time is recorded.
	 */
	protected void addSpalshImage() {

		mxp.setContentView(root);

		if (isUseSplashImage) {
			root.setVisibility(View.INVISIBLE);
			if (MxpBaseProperties.clearWebCache) {
				appView.clearCache(true);
			}
			if (!mxp.isUseUIConfiguration()) {
				root.addView(appView);
			}
			File file = new File( mxp.getFilesDir() ,"") ;
			File testfile = new File( file + "/www/hybridlayout.xml");
			File testfile1 = new File( file + "/hybridlayout.xml");
			if( R2DeviceEngineStatus.isDebuggable && ( !testfile1.exists() && testfile.exists() ) && !mxp.isUseUIConfiguration() && !mxp.isAlreadyShowHybridLayoutAlert) {
				if(R2DeviceEngineStatus.getUpdateTime( mxp ) != null ) {
					mxp.runOnUiThread(new HybridLayoutErrorRunnable(this));
					mxp.isAlreadyShowHybridLayoutAlert = true;
				}
			}
		}
	}

	/**
	 * http, https and file URLs pass through unchanged. In a release build without patching, the
	 * page must open from assets under www, otherwise "" is returned. In other builds, a non-empty
	 * page is mapped through changePagePath and checked on disk, and a missing file also gives "".
	 * For example, a missing "index.html" gives "".
	 */
	public String checkPageExist(String sAppPageURL) {

		String appPageURL = sAppPageURL;
		if (!(appPageURL.startsWith("http://")) && !(appPageURL.startsWith("https://")) && !(appPageURL.startsWith("file://"))) {
			boolean isDebug = (0 != (mxp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			if (!MxpBaseProperties.useResourcePatch && !isDebug) {
				try {
					mxp.getResources().getAssets()
							.open("www" + File.separator + appPageURL).close();
					appPageURL = MxpBaseProperties.changePagePath(appPageURL);
				} catch (IOException e) {
					appPageURL = "";
				}
			} else {
				if (!("".equals(appPageURL))) {
					appPageURL = MxpBaseProperties
							.changePagePath(appPageURL);
					try {
						FileUtils.checkFileExists(appPageURL);
					} catch (FileNotFoundException e) {
						appPageURL = "";
					} catch (IOException e) {
						appPageURL = "";
					}
				}
			}
		}
		return appPageURL;
	}

	public void clearHistory() {

		mxp.clearHistory();
	}

	/**
	 * Synchronized so update threads request dialogs one at a time; userInterface exists only
	 * after onCreate.
	 */
	public synchronized void createDialog(int type, JSONArray data, int resId, ResourceUpdateIF callback) {

		userInterface.handleUpdateStep(type, data,resId, callback);
	}

	public void displayError(final String title, final String message,
			final String button, final boolean exit) {
		mxp.runOnUiThread(new AlertRunnable(this, message, title, button, exit));
	}

	/**
	 * Runs each non-null action in insertion order, then empties the list, so each queued action
	 * runs once per call.
	 */
	public void executeDynamicJavaScript() {

		DelegatorAction action = null;
		for( Iterator<DelegatorAction> it = dynamicScripts.iterator(); it.hasNext(); ) {
			action = (DelegatorAction) it.next();
			if (action != null) {
				action.handle(this);
			}
		}
		dynamicScripts.clear();
	}

	public WebView getAppView() {

		return appView;
	}

	public RelativeLayout getFooterLayout() {

		return this.footerLayout;
	}

	public RelativeLayout getHeaderLayout() {

		return this.headerLayout;
	}

	public MXPBaseActivity getMxpActivity() {
		return mxp;
	}

	public ProgressDialog getProgressDialog() {
		return progress;
	}

	/**
	 * Returns the default both when the intent has no extras and when the key is missing.
	 */
	public String getStringProperty(String name, String defaultValue) {

		Bundle bundle = mxp.getIntent().getExtras();
		if (bundle != null) {
			String p = bundle.getString(name);
			if (p != null) {
				return p;
			}
		}
		return defaultValue;
	}

	public boolean getUseSplashImage() {

		return isUseSplashImage;
	}

	/**
	 * Each call appends " MXP" again, so it runs once per view; the result is also published in
	 * MxpBaseProperties.userAgent. Web-content debugging is turned on only on API 19 and above,
	 * and only for debuggable builds.
	 */
	public void init() {

		if (MxpBaseProperties.showWebViewScrollbar) {
			appView.setVerticalScrollBarEnabled(true);
			appView.setHorizontalScrollBarEnabled(true);
			appView.setVerticalScrollbarOverlay(true);
			appView.setHorizontalScrollbarOverlay(true);
		} else {
			appView.setVerticalScrollBarEnabled(false);
			appView.setHorizontalScrollBarEnabled(false);
		}
		appView.requestFocusFromTouch();
		if (Build.VERSION.SDK_INT < 11) {
			appView.setLongClickable(true);
			appView.setOnLongClickListener(new LongClickListener(this));
		}

		// enable download.
		appView.setDownloadListener(new DownloadStartListener(this));

		// setting user-agent
		WebSettings ws = appView.getSettings();
		String userAgent = ws.getUserAgentString() + " MXP";
		ws.setUserAgentString(userAgent);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= 19) {
			if (0 != (mxp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
		MxpBaseProperties.userAgent = userAgent;
	}

	/**
	 * Registration happens in C2DMControlService; the logged id is whatever was stored before that
	 * service runs.
	 */
	protected void initPushService() {

		Intent intent = new Intent(mxp, C2DMControlService.class);
		intent.setAction("com.solvador.c2dm.engine.REGISTER");
		mxp.startService(intent);
		MxpLogger.system("initPushService registration id = "
				+ C2DMPref.getInstance(mxp).getRegistrationId());
	}

	/*
	 * initlization for hybrid update.
	 */
	public void initUpdatePatch() {

		// Picks one of four paths from useResourcePatch and the debuggable flag; each path except
		// the release build without patching first makes sure the version keys exist.
		if (isUseSplashImage) {

			PrefManager prefManager = PrefManager
					.getInstance(MXPApplication.getInstance());
			// 1. debug-mode
			boolean isDebug = (0 != (mxp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			// Debug with patching: a version change, or a missing update time, leads to a
			// reinstall. Otherwise the main page loads only if both the update time and the stored
			// build time are at least the current build time. With build 200, update 250 and
			// stored 180, it reinstalls.
			if (MxpBaseProperties.useResourcePatch && isDebug) {

				initCurrentPatchVersion();
				initAppVersion();

				if (isClearUpdatePatch()) {
					clearUpdatePatch();
					prefManager.setValue(
							PrefManager.PatchKey.tempAppVersion.name(),
							getCurrentAppVerion());
					setHybridResource();
				} else {
					if (R2DeviceEngineStatus.getUpdateTime(mxp) == null) {
						clearCurrentPatchVersion();
						prefManager.setValue(
								PrefManager.PatchKey.appBuildtime.name(),
								R2DeviceEngineStatus.getAppBuildTime(mxp));
						setHybridResource();
					} else {
						if ( ( Long.parseLong(R2DeviceEngineStatus
								.getUpdateTime(mxp)) >= Long
								.parseLong(R2DeviceEngineStatus
										.getAppBuildTime(mxp)) ) && ( Long
								.parseLong(prefManager
										.getValue(PrefManager.PatchKey.appBuildtime.name() ))) >= Long
								.parseLong(R2DeviceEngineStatus
														.getAppBuildTime(mxp)) ) {

								runMainPage();
							} else {
								clearCurrentPatchVersion();
								prefManager
										.setValue(
												PrefManager.PatchKey.appBuildtime
														.name(),
												R2DeviceEngineStatus
														.getAppBuildTime(mxp));
								clearUpdatePatch();
								prefManager
										.setValue(
												PrefManager.PatchKey.tempAppVersion
														.name(),
												getCurrentAppVerion());
								setHybridResource();
							}
					}
				}
			} else if (MxpBaseProperties.useResourcePatch && !isDebug) {

				// Release with patching: unlike the debug paths, a missing update time goes
				// straight to runMainPage.
				initCurrentPatchVersion();
				initAppVersion();

				if (isClearUpdatePatch()) {

					clearUpdatePatch();
					prefManager.setValue(
							PrefManager.PatchKey.tempAppVersion.name(),
							getCurrentAppVerion());
					setHybridResource();
				} else {

					if (R2DeviceEngineStatus.getUpdateTime(mxp) == null) {
						runMainPage();
					} else {

						// Reinstalls only if the build time changed and the stored build time
						// differs. With build 200, update 150 and stored 200, isChangedBuildTime
						// is true but the stored value matches, so runMainPage runs.
						if (isChangedBuildTime()
								&& (Long.parseLong(prefManager
										.getValue(PrefManager.PatchKey.appBuildtime
												.name())) != Long
										.parseLong(R2DeviceEngineStatus.getAppBuildTime( mxp) ))) {

							clearCurrentPatchVersion();
							prefManager
									.setValue(
											PrefManager.PatchKey.appBuildtime
													.name(),
											R2DeviceEngineStatus
													.getAppBuildTime(mxp));
							clearUpdatePatch();
							prefManager.setValue(
									PrefManager.PatchKey.tempAppVersion.name(),
									getCurrentAppVerion());
							setHybridResource();
						} else {
							runMainPage();
						}
					}
				}
			} else if (!MxpBaseProperties.useResourcePatch && isDebug) {

				// Debug without patching reinstalls on a version change, a missing update time or
				// any build-time change.
				initCurrentPatchVersion();
				initAppVersion();
				if (isClearUpdatePatch()) {
					clearUpdatePatch();
					prefManager.setValue(
							PrefManager.PatchKey.tempAppVersion.name(),
							getCurrentAppVerion());
					setHybridResource();
				} else {
					if (R2DeviceEngineStatus.getUpdateTime(mxp) == null) {
						setHybridResource();
					} else {
						if (isChangedBuildTime()) {
							prefManager.setValue(
									PrefManager.PatchKey.currentPatchVersion
											.name(), "0");
							prefManager.setValue(
									PrefManager.PatchKey.appBuildtime.name(),
									R2DeviceEngineStatus.getAppBuildTime(mxp));
							clearUpdatePatch();
							prefManager.setValue(
									PrefManager.PatchKey.tempAppVersion.name(),
									getCurrentAppVerion());
							setHybridResource();
						} else {
							runMainPage();
						}
					}
				}
			} else if (!MxpBaseProperties.useResourcePatch && !isDebug) {
				// Release without patching only records the version; loadMXPPage loads the page
				// directly in this case.
				prefManager.setValue(PrefManager.PatchKey.appVersion.name(),
						getCurrentAppVerion());
			}
		}
	}

	public synchronized boolean isBounds() {

		return bound;
	}

	public boolean isMDMActivity() {

		return mxp instanceof MxpServiceActivity;
	}

	public boolean isMainActivty() {

		return mainActivity;
	}

	/**
	 * With the splash on, this loads only in the release build without patching; the other paths
	 * reach the page through runMainPage. A device-management activity loads the delete handler
	 * page, if one is set, instead of the start page. With the splash off, it loads the page and
	 * then adds header, web view and footer to root in that order.
	 */
	protected void loadMXPPage() {
		if( isUseSplashImage) {
		boolean isDebug = (0 != (mxp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (!MxpBaseProperties.useResourcePatch && !isDebug) {
			if (!isMDMActivity()) {
				loadPage(true, true);
			} else {
				if (MxpBaseProperties.MDMDeleteHandlerPage != null
						&& MxpBaseProperties.MDMDeleteHandlerPage.length() > 0) {
					loadUrl(MxpBaseProperties.MDMDeleteHandlerPage);
				}
			}
		}
	}else {
		if (!isMDMActivity()) {
			loadPage(true, true);
		} else {
			if (MxpBaseProperties.MDMDeleteHandlerPage != null
					&& MxpBaseProperties.MDMDeleteHandlerPage.length() > 0) {
				loadUrl(MxpBaseProperties.MDMDeleteHandlerPage);
			}
		}

		if (getHeaderLayout() != null) {
			root.addView(getHeaderLayout());
		}else {
			root.removeView(getHeaderLayout());
		}

		// add Service/XML WebView
		root.addView(appView);

		if (getFooterLayout() != null ) {
			root.addView(getFooterLayout());
		} else {
			root.removeView(getFooterLayout());
		}

		// root is already the content view (loadSplashImage); setting it again would detach the
		// header, dropping its title scroll when the page loads after the window is shown (MAM)
	}
}
/**
 * Push intents first validate pushHandlerPage. Without forced foreground, a direct load queues the
 * push action and opens the start page, while an indirect load runs it at once. With a handler
 * page, the action is queued and the handler page opens. A local notification queues for a direct
 * load and runs at once otherwise. A url extra loads only when isInvoke is set.
 */
public void loadPage(boolean isDirectlyLoad, boolean checkUIConfiguration) {

		if (mxp.getIntent().getBooleanExtra("isPush", false)) {
			MxpBaseProperties.pushHandlerPage = checkPageExist(MxpBaseProperties.pushHandlerPage);
			if (!MxpBaseProperties.pushForceSwitchForeground) {
				if (isDirectlyLoad) {
					String page = MxpBaseProperties.startPage;
					addDynamicJavaScript(processPushIntent());
					loadUrl(page);
				} else {
					DelegatorAction action = processPushIntent();
					if (action != null) {
						action.handle(this);
					}
				}
				return;
			} else if (MxpBaseProperties.pushHandlerPage != null
					&& MxpBaseProperties.pushHandlerPage.length() > 0) {
				addDynamicJavaScript(processPushIntent());
				loadUrl(MxpBaseProperties.pushHandlerPage);
				return;
			} else if (!isDirectlyLoad) {
				DelegatorAction action = processPushIntent();
				if (action != null) {
					action.handle(this);
				}
				return;
			} else {
				addDynamicJavaScript(processPushIntent());
			}
		} else if (mxp.getIntent().getBooleanExtra("isLocalNotification", false)) {
			if (!isDirectlyLoad) {
				DelegatorAction action = processLocalNotificationIntent();
				if (action != null) {
					action.handle(this);
				}
				return;
			} else {
				addDynamicJavaScript(processLocalNotificationIntent());
			}
		} else {
			String url = getStringProperty("url", null);
			if (url != null) {					// in case of received extra data   ( from other activity. )
				if ( mxp.getIntent().getBooleanExtra("isInvoke", false) ) {
					loadUrl(url);
					return;
				} else {
					MxpLogger.system("ERROR : Does not match extra data of Intent");
				}
			} else {							// in case of other call type.
				// onNewIntent passes false here, so a plain relaunch keeps the current page.
				if (!checkUIConfiguration) {	// in case of not checkUIConfig start MXP.
					return;
				}

				if (mxp.isUseUIConfiguration()) {	// in case of checkUIConfig start MXP and HybridLayout.
					MXPHybridLayoutBridge.getInstance().reloadPage();
					return;
				}
				// if go here. show start page
			}
		}

		loadUrl(MxpBaseProperties.startPage);
	}

	/**
	 * Posts to the UI thread, so worker threads such as the update thread can call it.
	 */
	public void loadUrl(String url) {

		mxp.runOnUiThread(new UrlLoadRunnable(this, url));
	}

	public void loadUrl(String url, int time) {

		mxp.runOnUiThread(new UrlLoadWithFlagsRunnable(this, url, time));
	}

	/**
	 * Also dismisses the update handler's open dialog, so no dialog outlives the activity.
	 */
	public void onAppDestroy() {
		isDestroy = true;
		if (userInterface != null) {
			userInterface.dismissAlertDialog();
		}
		if(progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Removing isNewIntent afterwards makes a later foreground of the same push intent report type
	 * 1 instead of 2.
	 */
	public void onAppForeground() {
		setFeedbackData(mxp.getIntent().getBooleanExtra("isPush", false), mxp.getIntent().getBooleanExtra("isNewIntent", false));
		mxp.getIntent().removeExtra("isNewIntent");
	}

	/**
	 * Order matters: updateUtil, the script loader and userInterface must exist before
	 * initUpdatePatch or createDialog run. Push registration happens only for the main activity.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Set Update Manager.
		updateUtil = new ResourcePatchManager(this, "file");

		decryptedJavascriptManager = new ScriptLoader(mxp);

		if ((MxpBaseProperties.pushUse || MxpBaseProperties.mamPushUse)
				&& isMainActivty()) {
			initPushService();
		}

		// Set UI for update manager( Dialog creation ).
		userInterface = new ResourceUpdateHandler(this);

		MxpLogger.system("Engine : pushService register finish");

		if (isUseSplashImage) {
			LayoutWindowState windowState = new LayoutWindowState(mxp);
			LayoutWindowState.setFullScreen(MxpBaseProperties.fullScreen);
			LayoutWindowState
					.setStatusBarHidden(MxpBaseProperties.statusBarHidden);
			windowState.updateWindowFlags();
		}
	}

	/**
	 * The extra is set before dispatch; if AppIntentLauncher handles the intent, the activity
	 * keeps its old intent and nothing reloads.
	 */
	public void onNewIntent(Intent intent) {
		intent.putExtra("isNewIntent", true);
		if ( AppIntentLauncher.dispatchAppIntent(mxp, appView) ) {
			return;
		}
		mxp.setIntent( intent );
		loadPage( false, false );
	}

	public void onReceivedError(int errorCode, String description,
			String failingUrl) {

		mxp.runOnUiThread(new ErrorPageRunnable(this));
	}

	/**
	 * Clears the running flag that runMainPage sets.
	 */
	public void reRunR2Client() {
		if (mxp instanceof MXPBaseActivity) {
			mxp.runR2Client();
		}
		R2DeviceEngineStatus.isExecutingUpdateResource = false;
	}

	public synchronized void removeDynamicJavaScript(DelegatorAction action) {

		dynamicScripts.remove(action);
	}

	/**
	 * Posts the splash removal only on the first call, and only when the splash is in use.
	 */
	public void removeSplashImage() {
		if (isFirstShow) {
			if (isUseSplashImage) {
				mxp.runOnUiThread(new SplashDelayRunnable(this));
			}
			isFirstShow = false;
		}
	}

	public void sendJavascript(String statement) {

		mxp.sendJavascript(statement);
	}

	public synchronized void setBounds(boolean value) {

		bound = value;
	}

	public void setFooterLayout(RelativeLayout footerLayout) {
		this.footerLayout = footerLayout;
	}

	public void setHeaderLayout(RelativeLayout headerLayout) {
		this.headerLayout = headerLayout;
	}

	public void setMainActivity(boolean value) {

		mainActivity = value;
	}

	public void setProgressDialog(ProgressDialog d) {
		progress = d;
	}

	public void setUseSplashImage(boolean value) {

		isUseSplashImage = value;
	}
}
