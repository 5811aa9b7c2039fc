package com.solvador.command;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.solvador.MXPApplication;
import com.solvador.api.PluginManager;
import com.solvador.command.loading.LoadingPopup;
import com.solvador.command.multiwebview.MultiWebViewClient;
import com.solvador.command.url.UrlWhitelist;
import com.solvador.log.MxpLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mobile.tech.core.MXPCoreWebView;
import mobile.tech.core.api.MXPCoreInterface;
import mobile.tech.core.api.PluginResult;

public class MXPWebView extends MXPCoreWebView {

    /**
     * When set on the current thread, every URL passes the plugin check.
     */
    private ThreadLocal skipPluginCheck = new ThreadLocal();

    /**
     * Static, so a call on any instance flips the state for all instances.
     */
    private static boolean networkToggle = true;

    /**
     * Enable and use zoom buttons in the debug mode
     */
    private boolean debuggable;

    private ZoomButtonsController zoomButtonsController;

    public MXPWebView(Context context) {
        super(context);
        // This must run before the reflection step below, which copies this reference. The context
        // must implement MXPCoreInterface, or the cast throws.
        this.pluginManager = new PluginManager(this, (MXPCoreInterface) context);

        // inject the plugin manager into the exposed JS API object via reflection
        try {
            // The field is looked up on the direct superclass only, and getDeclaredField does not
            // search further up. Any failure is printed and construction continues, leaving the JS
            // API object's plugin manager unset by this step.
            final Field jsApi = getClass().getSuperclass().getDeclaredField("exposedJsApi");
            jsApi.setAccessible(true);
            final Object jsApiObject = jsApi.get(this);
            final Field jsApiPluginManager = jsApiObject.getClass().getDeclaredField("pluginManager");
            jsApiPluginManager.setAccessible(true);
            jsApiPluginManager.set(jsApiObject, this.pluginManager);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // pass the content load timeout through the activity's intent
        Activity activity = (Activity) context;
        // The context must also be an Activity. The timeout is stored before any page is loaded.
        activity.getIntent().putExtra("loadUrlTimeoutValue", MxpBaseProperties.loadContentsTimeout);

        // set to false
        this.skipPluginCheck.set(false);
        // Check debuggable
        debuggable = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        if (debuggable) {
            getSettings().setBuiltInZoomControls(true);
            // Android 3.0 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Pinch zoom stays on while the on-screen buttons stay hidden.
                getSettings().setDisplayZoomControls(false);
            } else {
                // older versions: fetch the zoom controller through reflection
                try {
                    // getMethod finds public methods only. On any failure the controller stays
                    // null, which onTouchEvent checks.
                    Method method = getClass().getMethod("getZoomButtonsController");
                    zoomButtonsController = (ZoomButtonsController) method.invoke(this);
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Returns the web view client if it is a <code>MultiWebViewClient</code>.
     *
     * @return the client, or null if it is of another type
     */
    public final MultiWebViewClient getMultiWebView() {
        // Also null when no client is set.
        if (this.appWebViewClient instanceof MultiWebViewClient) {
            return (MultiWebViewClient) this.appWebViewClient;
        }
        return null;
    }

    /**
     * Add performance point(log)
     */
    @Override
    public final void sendPluginResult(PluginResult pluginResult, String callbackId) {
        // The timestamp is taken before the result is handed to the superclass.
        MxpLogger.profile(
                "4", "Native", "Plugin End", String.valueOf(System.currentTimeMillis()),
                callbackId, "", "", pluginResult.getMessage());

        super.sendPluginResult(pluginResult, callbackId);
    }

    public final void setSkipPluginCheck(boolean skipPluginCheck) {
        this.skipPluginCheck.set(skipPluginCheck);
    }

    @Override
    public final boolean isUrlAllowed(String url) {
        // Checks run in order and any true allows the URL, so the skip flag bypasses both the
        // whitelist and the superclass rule.
        return (Boolean) this.skipPluginCheck.get() || UrlWhitelist.getInstance().isAllowed(url) ||
                super.isUrlAllowed(url);
    }

    @Override
    public int computeHorizontalScrollExtent() {
        int result = super.computeHorizontalScrollExtent();

        return result;
    }

    @Override
    public int computeHorizontalScrollOffset() {
        int result = super.computeHorizontalScrollOffset();

        return result;
    }

    @Override
    public int computeHorizontalScrollRange() {
        int result = super.computeHorizontalScrollRange();

        return result;
    }

    /**
     * <p>
     * JavaScript and about:blank URLs are only loaded once a page is present.
     * </p>
     *
     * @param url to load
     */
    @Override
    public void loadUrl(String url) {
        // With no current page, these URLs are dropped, not queued.
        if (url.startsWith("javascript:") || url.startsWith("about:blank")) {
            if (this.getUrl() != null) {
                // only load when there is a current url
                super.loadUrl(url);
            }
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean skipSuperImpl = false;
        // if loading popup is shown then consume the key
        if (MxpBaseProperties.loadingEnable
                && !MxpBaseProperties.loadingEnableKeyHandler)
            skipSuperImpl = LoadingPopup.isPopupShown();
        // otherwise let the application handler decide
        if (!skipSuperImpl) {
            // The handler returning false means it consumed the key, so the superclass is skipped.
            // The context must be an MXPBaseActivity.
            skipSuperImpl = !MXPApplication.getPluginHandler(super.getContext()).onKeyDown(
                    (MXPBaseActivity) super.getContext(), keyCode, event);
        }
        if (skipSuperImpl) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        // The buttons are hidden again after every touch, once the superclass has handled it.
        if (this.debuggable && zoomButtonsController != null) {
            zoomButtonsController.setVisible(false);
            zoomButtonsController.getZoomControls().setVisibility(View.GONE);
        }
        return result;
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        // the given value is ignored; the reported state alternates on each call
        networkToggle = !networkToggle;
        super.setNetworkAvailable(networkToggle);
    }
}
