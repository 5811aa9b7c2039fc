/*
 * Base hybrid-app Activity that builds its web views, forwards every lifecycle and menu event to
 * the application's plugin handler, and keeps screen orientation in line with the system
 * auto-rotate setting. With useUIConfiguration on, the web views come from the hybrid layout
 * bridge; calling setHeaderLayout or setFooterLayout before init switches to a single web view
 * instead. Most page work is delegated to the cookie delegator held in adapter. In debuggable
 * builds it starts, rebinds and tears down a shared R2 debug engine kept in static fields of
 * R2DeviceEngineStatus, so activities of one app hand that engine to each other across onResume,
 * onStop and onDestroy.
 */
package com.solvador.command;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvador.MXPApplication;
import com.solvador.api.MxpActivity;
import com.solvador.command.lock.LockManager;
import com.solvador.command.lock.LockPlugin;
import com.solvador.command.multiwebview.MMultiWebviewManager;
import com.solvador.command.multiwebview.view.WebviewConfig;
import com.solvador.command.multiwebview.view.WebviewHolder;
import com.solvador.command.webdialog.WebDialogActivity;
import com.solvador.configuration.ConfigFactory;
import com.solvador.configuration.ConfigurationStore;
import com.solvador.exception.FileExistsException;
import com.solvador.layout.manager.MXPHybridLayoutBridge;
import com.solvador.log.MxpLogger;
import com.solvador.r2client.R2ClientErrors;
import com.solvador.r2client.engine.R2DeviceEngine;
import com.solvador.r2client.engine.R2DeviceEngineStatus;
import com.solvador.util.PrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import mobile.tech.core.MXPCoreChromeClient;
import mobile.tech.core.MXPCoreWebView;
import mobile.tech.core.MXPCoreWebViewClient;

public class MXPBaseActivity extends MxpActivity {

    /**
     * Receives page loading, splash, header/footer, patch and error handling that the public
     * methods below forward to it.
     */
    private MxpCookieDelegator adapter = new MxpCookieDelegator(this);
    /**
     * Decides which web view path init and onDestroy take; it must be set before init runs to have
     * any effect.
     */
    private boolean useUIConfiguration = true;
    private SharedPreferences pref = null;
    private OrientationObserver orientationObserver;

    public R2DeviceEngine r2ClientManager;
    private Thread r2Thread;
    public boolean isDebuggable = false;
    /**
     * Root directory for asset copies; every copy helper resolves its destination as rootPath +
     * "/" + the relative asset path.
     */
    private static File rootPath;

    public boolean isAlreadyShowHybridLayoutAlert = false;

    /**
     * Copies an asset subtree only when its destination directory does not exist yet, so an
     * existing directory is left as it is, even if it holds only part of the files.
     */
    private void checkAndCopyDir(String target) throws IOException {
        String targetPath = rootPath.toString() + "/" + target;
        File dir = new File(targetPath);
        if(dir.exists()) {
            Log.d("R2Client", ">>>>>> checkAndCopyDir/dir.exists()");
        } else {
            copyFileOrDir(target);
        }
    }

    /**
     * Streams one asset file to disk in 1024-byte chunks. Read and write errors propagate to the
     * caller, while errors from closing are only logged.
     */
    private void copyFile(String target) throws IOException {
        AssetManager assetManager = this.getAssets();

        InputStream in = null;
        OutputStream out = null;
        String targetPath = rootPath.toString() + "/" + target;

        try {
            in = assetManager.open(target);
            out = new FileOutputStream(targetPath);

            byte[] buffer = new byte[1024];
            int read;

            while((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch(IOException e){
            throw e;
        } finally {
            try {
                if(in != null) { in.close(); }
                // Flushing before close makes sure the last buffered chunk is written out.
                if(out != null) { out.flush(); out.close(); }
            } catch (Exception ex) {
                MxpLogger.system("resource update copy file : " + ex.toString());
            }
        }
    }

    /**
     * Recursive copy. AssetManager.list returns an empty array for a plain file, so a zero-length
     * listing is treated as a file. For example, "www" listing ["index.html", "js"] creates
     * rootPath/www, then recurses into "www/index.html", which lists empty and is copied, and into
     * "www/js".
     */
    private void copyFileOrDir(String target) throws IOException {
        AssetManager assetManager = this.getAssets();

        String assets[] = null;
        assets = assetManager.list(target);
        if(assets.length == 0) {
            copyFile(target);
        } else {
            String targetPath = rootPath.toString() + "/" + target;
            File dir = new File(targetPath);
            if(!dir.exists()) {
                // mkdir creates only the last path level; the parent already exists because the
                // recursion works top-down.
                dir.mkdir();
            }


            for(int i = 0; i < assets.length; ++i) {
                copyFileOrDir(target + "/" + assets[i]);
            }
        }
    }

    /**
     * Returns the name of the first running process marked IMPORTANCE_FOREGROUND, or "" if none
     * is.
     */
    private String getActivePackages() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return processInfo.processName;
            }
        }
        return "";
    }

    /**
     * Reads the package of the single top running task; the loop returns on its first element, and
     * an empty list gives "".
     */
    private String getActivePackagesCompat() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            return task.topActivity.getPackageName();
        }
        return "";
    }

    /**
     * Works out the current orientation by testing whether the display is natural-portrait. At
     * ROTATION_0 or ROTATION_180 with height > width, or at ROTATION_90 or ROTATION_270 with width
     * > height, the first mapping applies. For example, 1080x1920 at ROTATION_0 gives PORTRAIT. A
     * 1280x800 natural-landscape device at ROTATION_90 falls to the else branch and gives
     * PORTRAIT. A square screen fails both strict comparisons and is treated as landscape.
     */
    final int getScreenOrientation() {
        final int rotation = getWindowManager().getDefaultDisplay().getRotation();
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            // if the device's natural orientation is landscape or if the device
            // is square:
            if (11 <= android.os.Build.VERSION.SDK_INT && android.os.Build.VERSION.SDK_INT <= 13) {
                if (rotation == Surface.ROTATION_0) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else if (rotation == Surface.ROTATION_180) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }else if (rotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }else{
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            } else {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            }
        }
        return orientation;
    }

    /**
     * Compares this app's package name with the foreground package, using the process list above
     * SDK 20 and the task list otherwise.
     */
    private boolean isApplicationForeground() {
        String packageName = getPackageName();
        boolean isForeground = false;
        if(android.os.Build.VERSION.SDK_INT > 20) {
            String packageNameTop = getActivePackages();
            isForeground = packageName.equals(packageNameTop);
        } else {
            String packageNameTop = getActivePackagesCompat();
            isForeground = packageName.equals(packageNameTop);
        }

        return isForeground;
    }

    /**
     * True only when the "lock" plugin is configured and its "enable" property, trimmed and
     * lower-cased, equals "true", so " TRUE " also counts.
     */
    private boolean isLockEnable() {
        ConfigurationStore configurationStore = ConfigFactory.getInstance(this);
        boolean hasLockPlugin = configurationStore.hasPlugin("lock");
        String property = configurationStore.getPluginProperty("lock", "enable").trim().toLowerCase();
        boolean enable = "true".equals(property);
        return (hasLockPlugin && enable);
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. The first failure
     * throws FileExistsException and leaves whatever was already removed gone; otherwise it
     * returns true.
     */
    private boolean removeDir(File targetDir) throws FileExistsException {
        if (targetDir.isDirectory()) {
            for (File child : targetDir.listFiles()) {
                removeDir(child);
            }
        }
        if(!targetDir.delete()) {
            throw new FileExistsException("could not delete: " + targetDir.getName());
        }
        return true;
    }

    /**
     * Looks up a static final field of ActivityInfo by its exact name through reflection and
     * returns its int value, or -1 when no such field exists or it cannot be read.
     */
    public int getGingerBreadLandscape(String fieldName){
        Field[] fields = ActivityInfo.class.getDeclaredFields();
        for(Field f : fields){
            int flag = f.getModifiers();
            if(Modifier.isStatic(flag) && Modifier.isFinal(flag)){
                if(f.getName().equals(fieldName)) {
                    try {
                        return (Integer) f.get(null);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        continue;
                    }
                }
            }
        }
        return -1;
    }

    public MxpBaseDelegator getMxpBaseDelegator() {
        return this.adapter;
    }

    public boolean getUseUIConfiguration() {
        return this.useUIConfiguration;
    }

    /**
     * Sets up the web views along one of two paths, registers them with the plugin handler, and,
     * when a splash image is used, records the root view with the multi-web-view manager.
     */
    @Override
    public void init() {
        if(useUIConfiguration) {
            WebView[] webViews = MXPHybridLayoutBridge.getInstance().fetchWebViews();

            WebViewClient[] webViewClients = new WebViewClient[webViews.length];
            WebChromeClient[] webChromeClients = new WebChromeClient[webViews.length];

            // This engine is created only to attach debug touch listeners inside the loop and is
            // dropped again afterwards; the running engine lives in R2DeviceEngineStatus.
            if (R2DeviceEngineStatus.isDebuggable) {
                r2ClientManager = new R2DeviceEngine(this);
            }

            for(int i = 0; i < webViews.length; i++) {
                webViewClients[i] = new MxpWebViewClient(this);
                webChromeClients[i] = new MxpChromeClient(this);
                // Each call replaces appView, so once the loop ends appView refers to the last web
                // view from the bridge.
                init((MXPCoreWebView)webViews[i], (MXPCoreWebViewClient)webViewClients[i], (MXPCoreChromeClient)webChromeClients[i]);

                if (R2DeviceEngineStatus.isDebuggable) {
                    r2ClientManager.setDebugViewTouchListener((MXPWebView)webViews[i]);
                }
            }

            if (R2DeviceEngineStatus.isDebuggable) {
                r2ClientManager = null;
            }

            // The three arrays share indices, so element i of each describes the same web view.
            MXPApplication.getPluginHandler(this).onWebViewCreate(this, webViews, webViewClients, webChromeClients);
            MXPHybridLayoutBridge.getInstance().showCurrentView();
        } else {
            WebView[] webViews = new WebView[] {
                    new MXPWebView(this)
            };

            WebViewClient[] webViewClients = new WebViewClient[webViews.length];
            webViewClients[0] = new MxpWebViewClient(this);

            WebChromeClient[] webChromeClients = new WebChromeClient[webViews.length];
            webChromeClients[0] = new MxpChromeClient(this);

            init((MXPCoreWebView)webViews[0], (MXPCoreWebViewClient)webViewClients[0], (MXPCoreChromeClient)webChromeClients[0]);

            MXPApplication.getPluginHandler(this).onWebViewCreate(this, webViews, webViewClients, webChromeClients);

            // Without a weight the view simply fills its parent; with weight 1.0 it shares the
            // LinearLayout with the header and footer rows.
            if(adapter.getUseSplashImage()) {
                appView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                appView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }
        }

        if(adapter.getUseSplashImage()) {
            // Registers the root view under "MXPRoot"; onDestroy clears the manager under the same
            // splash condition.
            WebviewConfig cdvConfig = new WebviewConfig.Builder("MXPRoot").build();
            WebviewHolder mHolder = new WebviewHolder(cdvConfig, getAppView());
            MMultiWebviewManager.getInstance().add(mHolder);
        }
    }

    /**
     * Wires the view and its two clients in both directions and makes this view the current
     * appView. Every web view set up this way gets id 100.
     */
    @Override
    public void init(MXPCoreWebView appView, MXPCoreWebViewClient webViewClient, MXPCoreChromeClient webChromeClient) {
        this.appView = appView;
        this.appView.setId(100);

        this.appView.setCoreWebViewClient(webViewClient);
        this.appView.setCoreChromeClient(webChromeClient);

        webViewClient.setWebView(this.appView);
        webChromeClient.setWebView(this.appView);

        this.cancelLoadUrl = false;
    }

    public void initUpdatePatch() {
        adapter.initUpdatePatch();
    }

    public boolean isUseUIConfiguration() {
        return this.useUIConfiguration;
    }

    public void loadMXPPage() {
        adapter.loadMXPPage();
    }

    public void loadSplashImage() {
        adapter.addSpalshImage();
    }

    /**
     * Maps the display rotation to an orientation as if the device were natural-portrait, unlike
     * getScreenOrientation. It returns the value without applying it; ROTATION_0 and any unknown
     * rotation give PORTRAIT.
     */
    @SuppressWarnings("deprecation")
    public int lockScreenOrientation() {

        WindowManager mWinMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
        int rotation = mWinMgr.getDefaultDisplay().getRotation();
        int orientation;
        switch (rotation) {
            case Surface.ROTATION_90:
                orientation =ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                orientation =ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation =ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                orientation =ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

        }
        return orientation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        MXPApplication.getPluginHandler(this).onActivityResult(this, requestCode, resultCode, intent);
    }

    /**
     * Order: the layout bridge relays out first, then the debug touch listener is reattached to
     * the current view, then the framework handles the change, and the plugins hear about it last.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(useUIConfiguration) {
            MXPHybridLayoutBridge.getInstance().notifyConfigurationChanged();
        }

        if(this.isDebuggable) {
            if(R2DeviceEngineStatus.r2ClientManager != null) {
                R2DeviceEngineStatus.r2ClientManager.setDebugViewTouchListener(this.getAppView());
            }
        }

        super.onConfigurationChanged(newConfig);

        MXPApplication.getPluginHandler(this).onAppOrientationChange(this, newConfig);
    }

    /**
     * Plugins get onAppCreate before the orientation setup below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        MXPApplication.getPluginHandler(this).onAppCreate(this, savedInstanceState);

        // Stores an orientation fixed for the activity, ignoring the unspecified, user and behind
        // values, which do not pin a direction.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            OrientationState.setOrientation(getRequestedOrientation());
        }

        // When auto-rotate is off (the setting reads 0, which is also the default if it is
        // absent), the activity is pinned to its current orientation.
        if (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            setRequestedOrientation(getScreenOrientation());
        }

        // The observer follows later changes to the auto-rotate setting; onDestroy unregisters it
        // and clears the field.
        orientationObserver = new OrientationObserver(this, new Handler());
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, orientationObserver);
        OrientationState.setActivity(this);
    }

    /**
     * A true result from the plugin handler lets the default menu processing run; false consumes
     * the event and still shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if(MXPApplication.getPluginHandler(this).onMenuCreate(this, menu)) {
            return super.onCreateOptionsMenu(menu);
        }

        return true;
    }

    /**
     * Destroys the bridge web views and unregisters the observer before super.onDestroy, then
     * notifies the plugins.
     */
    @Override
    public void onDestroy() {
        if(useUIConfiguration) {
            WebView[] webViews = MXPHybridLayoutBridge.getInstance().fetchWebViews();

            for(int i = 0; i < webViews.length; i++) {
                ((MXPCoreWebView)webViews[i]).handleDestroy();
            }
        }

        if (orientationObserver != null) {
            getContentResolver().unregisterContentObserver(orientationObserver);
            orientationObserver = null;
        }

        super.onDestroy();

        MXPApplication.getPluginHandler(this).onAppDestroy(this);

        // A closing WebDialogActivity skips this teardown, so the shared debug engine keeps
        // running for the activity underneath.
        if(this.isDebuggable && !(this.getClass().equals(WebDialogActivity.class))){

            // Clearing the run flag first tells the engine loop to stop before its sockets are
            // closed.
            R2DeviceEngineStatus.serverRunFlag = false;
            try
            {
                if (R2DeviceEngineStatus.r2ClientManager != null) {
                    // While the screen is dimmed for a debug session, the user is shown the
                    // connection-error alert before the dimming is removed.
                    if(R2DeviceEngineStatus.dimmingOn) {
                        String errorMsg = "Error Code : " + R2ClientErrors.R2_CONNECTION_ERROR.getCode();
                        errorMsg += "\n";
                        errorMsg += R2ClientErrors.R2_CONNECTION_ERROR.getMessage();
                        R2DeviceEngineStatus.r2ClientManager.showAlertDialogOnErrorUSB(errorMsg);
                    }
                    R2DeviceEngineStatus.r2ClientManager.stop();
                    R2DeviceEngineStatus.r2ClientManager.adjustDimming(false);
                    if(R2DeviceEngineStatus.r2ClientManager.clientSocket != null)
                        R2DeviceEngineStatus.r2ClientManager.clientSocket.close();
                    if(R2DeviceEngineStatus.r2ClientManager.serverSocket != null)
                        R2DeviceEngineStatus.r2ClientManager.serverSocket.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (r2Thread != null) {
                r2Thread.interrupt();
            }
            // Clearing the static reference lets the next onResume create a new engine.
            R2DeviceEngineStatus.r2ClientManager = null;
            r2Thread = null;
            System.gc();
        }

        if(adapter.getUseSplashImage()) {
            MMultiWebviewManager.getInstance().clear();
        }
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest one to plugins and later
        // code.
        this.setIntent(intent);

        MXPApplication.getPluginHandler(this).onAppIntent(this, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(MXPApplication.getPluginHandler(this).onMenuSelect(this, item)) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {

        // Plugins are told the app is going to the background before the framework pauses.
        MXPApplication.getPluginHandler(this).onAppBackground(this);

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(MXPApplication.getPluginHandler(this).onMenuPrepare(this, menu)) {
            return super.onPrepareOptionsMenu(menu);
        }

        return true;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        adapter.onReceivedError(errorCode, description, failingUrl);
    }

    /**
     * Plugins hear onAppForeground before super.onResume. In debuggable builds, a new engine
     * thread starts when none exists and no resource update is running; otherwise the existing
     * engine is rebound to this activity and its current view.
     */
    @Override
    protected void onResume() {
        MXPApplication.getPluginHandler(this).onAppForeground(this);

        super.onResume();

        if(isDebuggable) {
            System.gc();

            if(R2DeviceEngineStatus.r2ClientManager == null) {
                if (R2DeviceEngineStatus.isExecutingUpdateResource == false) {
                    try {
                        R2DeviceEngineStatus.serverRunFlag = true;
                        R2DeviceEngineStatus.isBusy = false;
                        if(R2DeviceEngineStatus.mxp == null) {
                            // The first activity to resume is remembered here and is not replaced
                            // by later ones.
                            R2DeviceEngineStatus.mxp = this;
                        }
                        R2DeviceEngineStatus.r2ClientManager = new R2DeviceEngine(this);
                        R2DeviceEngineStatus.r2ClientManager.mxp = this;
                        R2DeviceEngineStatus.targetView = getAppView();
                        R2DeviceEngineStatus.r2ClientManager.setDebugViewTouchListener(this.getAppView());
                        r2Thread = new Thread(R2DeviceEngineStatus.r2ClientManager);
                        r2Thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                R2DeviceEngineStatus.r2ClientManager.mxp = this;
                R2DeviceEngineStatus.targetView = getAppView();
                R2DeviceEngineStatus.r2ClientManager.setDebugViewTouchListener(this.getAppView());
            }
        }
    }

    @Override
    protected void onStop() {
        // The engine is torn down only when another app has come to the front, so moving between
        // this app's own activities keeps the debug session alive.
        if(isDebuggable) {
            if(!isApplicationForeground()) {
                R2DeviceEngineStatus.serverRunFlag = false;
                try {
                    if (R2DeviceEngineStatus.r2ClientManager != null) {
                        if(R2DeviceEngineStatus.dimmingOn) {
                            String errorMsg = "Error Code : " + R2ClientErrors.R2_CONNECTION_ERROR.getCode();
                            errorMsg += "\n";
                            errorMsg += R2ClientErrors.R2_CONNECTION_ERROR.getMessage();
                            R2DeviceEngineStatus.r2ClientManager.showAlertDialogOnErrorUSB(errorMsg);
                        }
                        R2DeviceEngineStatus.r2ClientManager.stop();
                        R2DeviceEngineStatus.r2ClientManager.adjustDimming(false);
                        if(R2DeviceEngineStatus.r2ClientManager.clientSocket != null)
                            R2DeviceEngineStatus.r2ClientManager.clientSocket.close();
                        if(R2DeviceEngineStatus.r2ClientManager.serverSocket != null)
                            R2DeviceEngineStatus.r2ClientManager.serverSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (r2Thread != null) {
                    r2Thread.interrupt();
                }
                R2DeviceEngineStatus.r2ClientManager = null;
                r2Thread = null;
                System.gc();
            }
        }

        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        // restart the lock timer on each user interaction while the lock is configured
        if (this.isLockEnable()) {
            if (pref.getBoolean("mxp_lock_mode", false)) {
                if (!LockPlugin.isLocked) {
                    // The timer restarts only for a positive timeout and a non-empty passcode; a
                    // timeout of 0 or a missing passcode leaves it alone.
                    int timeout = pref.getInt("mxp_lock_timeout", 0);
                    if (timeout > 0) {
                        if (!"".equals(pref.getString("mxp_lock_passcode", ""))) {
                            LockManager.getInstance(this).stopTimer();
                            LockManager.getInstance(this).startTimer();
                        }
                    }
                }
            }
        }
        super.onUserInteraction();
    }

    /**
     * Reads the debuggable flag from the application info, records the app build time once if none
     * is stored, and sets the shared debug flag, which is only ever set to true here.
     */
    public void prepareR2() {
        PrefManager prefManager = PrefManager.getInstance(MXPApplication.getInstance());
        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if(prefManager.getValue(PrefManager.PatchKey.appBuildtime.name()) == null) {
            prefManager.setValue(PrefManager.PatchKey.appBuildtime.name(), R2DeviceEngineStatus.getAppBuildTime(this));
        }

        if(this.isDebuggable) {
            R2DeviceEngineStatus.isDebuggable = true;
        }
    }

    /**
     * Starts a new engine thread and overwrites any engine already held in the static field.
     */
    public void runR2Client() {
        if(isDebuggable) {
            R2DeviceEngineStatus.serverRunFlag = true;
            try {
                R2DeviceEngineStatus.r2ClientManager = new R2DeviceEngine(this);
                r2Thread = new Thread(R2DeviceEngineStatus.r2ClientManager);
                r2Thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCurrentAppView(MXPWebView appView) {
        this.appView = appView;
        this.adapter.setAppView(appView);
    }

    /**
     * Turning UI configuration off makes init build a single web view, so this must run before
     * init; setHeaderLayout does the same.
     */
    public void setFooterLayout(RelativeLayout footer) {
        this.setUseUIConfiguration(false);
        adapter.setFooterLayout(footer);
    }

    public void setHeaderLayout(RelativeLayout header) {
        this.setUseUIConfiguration(false);
        adapter.setHeaderLayout(header);
    }

    /**
     * Only debuggable builds attach the debug touch listener, and it goes to the shared engine.
     */
    public void setHybridlayoutWebviewOnTouchListener(MXPWebView webView) {
        if(isDebuggable) {
            R2DeviceEngineStatus.r2ClientManager.setDebugViewTouchListener(webView);
        }
    }

    /**
     * Being the main activity also turns the splash image on, and not being it turns the splash
     * image off.
     */
    public void setMainActivity(boolean isMainActivity) {
        adapter.setMainActivity(isMainActivity);
        adapter.setUseSplashImage(isMainActivity);
    }

    public void setRootLayout(LinearLayout pageRoot) {
        this.root = pageRoot;
    }

    public void setUseSplashImage(boolean value) {
        this.adapter.setUseSplashImage(value);
    }

    public void setUseUIConfiguration(boolean value) {
        this.useUIConfiguration = value;
    }
}
