/*
 * Drives a screen of stacked webviews in the activity's root layout: creating, reopening, showing,
 * hiding and closing them, and relaying data between them. The load and Async entry points only
 * post task objects with runOnUiThread, so the work happens on the UI thread; WebviewLoadTask, for
 * instance, calls openExistingWebview or createWebview. A transition usually captures a screenshot
 * into a holder's icon and sets it as the root layout background, so it shows behind the moving
 * view. It then builds an MMultiWebviewControler with the matching type. With no animation it
 * calls the finish method at once; otherwise the controller becomes the listener of the animation
 * started on the moving view. All webview state is read from and written to the shared
 * MMultiWebviewManager list.
 */
package com.solvador.command.multiwebview;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.wellevel.mxp.module.comm.socket.message.Transition;
import com.solvador.MXPApplication;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MXPWebView;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.MxpChromeClient;
import com.solvador.command.multiwebview.view.CallbackRef;
import com.solvador.command.multiwebview.view.WebviewConfig;
import com.solvador.command.multiwebview.view.WebviewHolder;

import java.util.ArrayList;

import mobile.tech.core.CoreChromeClient;
import mobile.tech.core.CoreWebViewClient;
import mobile.tech.core.MXPCoreWebView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiWebviewActions
{
    MXPBaseActivity activity = null;

    public MultiWebviewActions(MXPBaseActivity myactivity) {
        activity = myactivity;
    }

    /**
     * Returns the first id from 601 upward that no view in the activity currently uses; with 601
     * and 602 taken it returns 603. The loop has no upper bound and ends only when it finds a free
     * id.
     */
    final int nextViewId() {
        for (int i = 601; ; i++)
            if (activity.findViewById(i) == null)
                return i;
    }

    /**
     * Wraps the manager's unique ids, in stacking order, in a JSON array.
     */
    public static JSONArray getWebviewIdsJson()
    {
        ArrayList ids = MMultiWebviewManager.getInstance().getIds();
        return new JSONArray(ids);
    }

    /**
     * Index 0 is where createWebview and openExistingWebview insert views, so it holds the view
     * most recently added there.
     */
    public final boolean isRootView(MXPWebView view) {
        return activity.getRootLayout().getChildAt(0).getId() == view.getId();
    }

    public final boolean isAppView(MXPWebView view) {
        return activity.getAppView().getId() == view.getId();
    }

    /**
     * Applies a config's flags to a view. clearCache(false) clears only the in-memory cache, while
     * the session flag passes true and also removes disk files. Refresh reloads only when the url
     * is not the empty string: the url is mapped through changePagePath first, and the load is
     * then marked pending on the view's client. Non-empty customData is copied into the config of
     * the view's registered holder.
     */
    private static void applyOptions(WebviewConfig option, MXPWebView webView)  {
        if (option != null) {
            if (option.isClearCache()) {
                webView.clearCache(false);
            }
            if (option.isClearSessionCache()) {
                webView.clearCache(true);
            }
            if ((option.isRefresh()) && (!"".equals(option.getUrl()))) {
                String strUrl = MxpBaseProperties.changePagePath(option.getUrl());
                webView.loadUrl(strUrl);

                if (webView.getMultiWebView() != null)
                    webView.getMultiWebView().markLoadPending(true);
            }
            if ((option.getCustomData().length() > 0) && (webView != null)) {
                WebviewHolder holder = MMultiWebviewManager.getInstance().findByView(webView);
                if ((holder != null) && (holder.getConfig() != null))
                    holder.getConfig().setCustomData(option.getCustomData());
            }
        }
    }

    /**
     * Reopens a registered webview. The caller must have checked containsId, as WebviewLoadTask
     * does, because a missing holder is not handled here. The new callback replaces the holder's
     * previous one.
     */
    void openExistingWebview(WebviewConfig option, StringCallback func, String arguments)
    {
        WebviewHolder holder = MMultiWebviewManager.getInstance().findById(option.getUniqueId());

        holder.setCallbackRef(new CallbackRef(func, arguments));

        MXPWebView myWebview = holder.getWebView();

        // A screenshot of the current screen goes to the view visible beneath this one, to serve
        // as the backdrop during the slide.
        WebviewHolder holderVisable = MMultiWebviewManager.getInstance().findVisible(myWebview);
        holderVisable.setIcon(Transition.captureScreenshot(activity));

        myWebview.setVisibility(View.VISIBLE);

        Animation anim = Transition.createSlideAnimation(activity, option.getTransitionDirection(), option.getTransitionDuration(), false);

        // Detach, then reinsert at index 0 of the root layout; removal comes first because a view
        // with a parent cannot be added to another.
        ViewGroup parent = (ViewGroup)myWebview.getParent();
        parent.removeView(myWebview);
        myWebview.requestFocusFromTouch();

        activity.getRootLayout().addView(myWebview, 0);

        MMultiWebviewControler controller = new MMultiWebviewControler(activity);
        controller.setWebView(myWebview);
        controller.setAnimationType(MMultiWebviewControler.AnimationType.openWebview);
        controller.setWebViewId(option.getUniqueId());

        // Options are applied before the slide starts, so a refresh begins loading while the view
        // animates in.
        applyOptions(option, myWebview);

        // With no animation the open finishes immediately. Otherwise the root background shows the
        // screenshot behind the sliding view, and the controller finishes the open when the slide
        // ends.
        if (anim == null) {
            controller.finishOpen();
        } else {
            activity.getRootLayout().setBackground(holderVisable.getIcon());

            anim.setAnimationListener(controller);
            myWebview.startAnimation(anim);
        }
    }

    /**
     * Builds one webview. The handler's default PageLoadPlugin and WebEnginePlugin serve it as they
     * serve every view. The view and its clients sit in one-element arrays because onWebViewCreate
     * takes arrays.
     */
    void createWebview(WebviewConfig option, StringCallback func, String arguments) {
        // Fills the one-element arrays with a new view, its page client and its chrome client,
        // then wires them together through activity.init.
        WebView[] wvcore = new WebView[1];
        WebViewClient[] wvc = new WebViewClient[wvcore.length];
        WebChromeClient[] wvuic = new WebChromeClient[wvcore.length];
        wvcore[0] = new MXPWebView(activity);
        wvc[0] = new MultiWebViewClient(activity);
        wvuic[0] = new MxpChromeClient(activity);
        // -1 is MATCH_PARENT, so the view fills its parent in both directions.
        wvcore[0].setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        activity.init((MXPCoreWebView) wvcore[0], (CoreWebViewClient) wvc[0], (CoreChromeClient) wvuic[0]);
        // The id must be distinct before registration, since the manager matches holders to views
        // by id.
        wvcore[0].setId(nextViewId());

        MXPApplication.getPluginHandler(activity).onWebViewCreate(activity, wvcore, wvc, wvuic);

        WebviewHolder holder = new WebviewHolder(option, (MXPWebView) wvcore[0]);
        holder.setCallbackRef(new CallbackRef(func, arguments));
        // The holder is appended to the list, so findVisible below stops at it and returns the
        // last visible holder before it.
        MMultiWebviewManager.getInstance().add(holder);

        WebviewHolder holderVisable = MMultiWebviewManager.getInstance().findVisible((MXPWebView) wvcore[0]);
        holderVisable.setIcon(Transition.captureScreenshot(activity));

        // The url is mapped through changePagePath, and the client is marked load-pending before
        // loading starts.
        String path = MxpBaseProperties.changePagePath(option.getUrl());

        ((MultiWebViewClient)wvc[0]).markLoadPending(true);
        wvcore[0].loadUrl(path);

        // The screenshot becomes the root background, and the new view goes to index 0, the
        // position isRootView checks.
        activity.getRootLayout().setBackground(holderVisable.getIcon());
        activity.getRootLayout().addView(wvcore[0], 0);

        // isClose false picks the slide-in resource for the given direction.
        Animation anim = Transition.createSlideAnimation(activity, option.getTransitionDirection(), option.getTransitionDuration(), false);

        MMultiWebviewControler controller = new MMultiWebviewControler(activity);
        controller.setAnimationType(MMultiWebviewControler.AnimationType.createWebview);

        MMultiWebviewControler.prepare();
        // The controller is given the activity's app view as its webView, not the new view.
        controller.setWebView(activity.getAppView());
        // Without an animation the create finishes at once; otherwise it finishes when the new
        // view's slide ends.
        if (anim == null) {
            controller.finishCreate();
        } else {
            anim.setAnimationListener(controller);
            wvcore[0].startAnimation(anim);
        }
    }

    /**
     * Only posts the work; the task decides on the UI thread between reopening and creating.
     */
    public final void loadWebview(WebviewConfig option, StringCallback func, String arguments) {
        activity.runOnUiThread(new WebviewLoadTask(this, option, func, arguments));
    }

    /**
     * Unknown ids are ignored. readyView is the visible view beneath the closing one. The
     * controller receives readyView only when the closing view is the app view, and only then is
     * the slide-out played over the stored screenshot. Any other view closes at once, even when an
     * animation was built.
     */
    public final void closeWebview(String frameId, String transDiv, int transDuration) {
        if (MMultiWebviewManager.getInstance().containsId(frameId)) {
            MXPWebView myWebview = MMultiWebviewManager.getInstance().findById(frameId).getWebView();
            Animation anim = Transition.createSlideAnimation(activity, transDiv, transDuration, true);
            WebviewHolder holderVisable = MMultiWebviewManager.getInstance().findVisible(myWebview);
            MXPWebView readyView = holderVisable.getWebView();

            MMultiWebviewControler controller = new MMultiWebviewControler(activity);
            controller.setAnimationType(MMultiWebviewControler.AnimationType.close);
            controller.setBackgroundView(myWebview);
            controller.setWebViewId(frameId);
            if (anim == null) {
                if (isAppView(myWebview)) {
                    controller.setWebView(readyView);
                }
                controller.finishClose();
            } else if (isAppView(myWebview)) {
                controller.setWebView(readyView);
                activity.getRootLayout().setBackground(holderVisable.getIcon());

                anim.setAnimationListener(controller);
                myWebview.startAnimation(anim);
            } else {
                controller.finishClose();
            }
        }
    }

    public final void closeWebviewAsync(String frameId, String transDiv, int transDuration) {
        activity.runOnUiThread(new WebViewCloseTask(this, frameId, transDiv, transDuration));
    }

    /**
     * Shows a registered webview; the app view must also be registered, since its holder is used
     * without a null check. The app view's holder gets a fresh screenshot. If the shown view sits
     * at index 0 of the root layout, that screenshot becomes the background and the slide-in plays
     * when one was built, or the show finishes at once. Otherwise the controller's webView is
     * cleared and the show finishes at once without animation.
     */
    public final void showWebview(String frameId, String transDiv, int transDuration) {
        if (MMultiWebviewManager.getInstance().containsId(frameId)) {
            WebviewHolder visibleHolder = MMultiWebviewManager.getInstance().findById(frameId);
            WebviewHolder appViewHolder = MMultiWebviewManager.getInstance().findByView(activity.getAppView());
            appViewHolder.setIcon(Transition.captureScreenshot(activity));

            MXPWebView readyView = visibleHolder.getWebView();
            Animation anim = Transition.createSlideAnimation(activity, transDiv, transDuration, false);
            MMultiWebviewControler controller = new MMultiWebviewControler(activity);
            controller.setAnimationType(MMultiWebviewControler.AnimationType.show);
            controller.setWebView(readyView);
            controller.setWebViewId(frameId);

            // 0 is View.VISIBLE; the view is made visible before any animation so it slides in
            // already shown.
            readyView.setVisibility(0);
            if (anim == null) {
                if (isRootView(readyView)) {
                    activity.getRootLayout().setBackground(appViewHolder.getIcon());
                } else {
                    controller.setWebView(null);
                }
                controller.finishShow();
            } else if (isRootView(readyView)) {
                activity.getRootLayout().setBackground(appViewHolder.getIcon());
                if (readyView != null) {
                    anim.setAnimationListener(controller);
                    readyView.startAnimation(anim);
                }

            }
            else {
                controller.setWebView(null);
                controller.finishShow();
            }
        }
    }

    public final void showWebviewAsync(String frameId, String transDiv, int transDuration) {
        activity.runOnUiThread(new WebViewShowTask(this, frameId, transDiv, transDuration));
    }

    /**
     * Hides a registered webview in the same way closeWebview closes one, using the hide type.
     * When the hidden view is the app view, its own holder first stores a screenshot of the
     * current screen. The controller then takes the visible view beneath it, and the root
     * background shows that view's stored screenshot. Any other view is hidden at once without
     * animation.
     */
    public final void hideWebview(String frameId, String transDiv, int transDuration) {
        if (MMultiWebviewManager.getInstance().containsId(frameId)) {
            MXPWebView myWebview = MMultiWebviewManager.getInstance().findById(frameId).getWebView();
            Animation anim = Transition.createSlideAnimation(activity, transDiv, transDuration, true);
            WebviewHolder holderVisable = MMultiWebviewManager.getInstance().findVisible(myWebview);
            MXPWebView readyView = holderVisable.getWebView();

            MMultiWebviewControler controller = new MMultiWebviewControler(activity);
            controller.setAnimationType(MMultiWebviewControler.AnimationType.hide);
            controller.setBackgroundView(myWebview);
            controller.setWebViewId(frameId);
            WebviewHolder holder;
            // Without an animation the app-view setup is done here and tolerates a missing holder;
            // the hide then finishes immediately at the next check.
            if (anim == null)
                if (isAppView(myWebview)) {
                    holder = MMultiWebviewManager.getInstance().findByView(myWebview);
                    if (holder != null) {
                        holder.setIcon(Transition.captureScreenshot(activity));
                        controller.setWebView(readyView);
                        activity.getRootLayout().setBackground(holderVisable.getIcon());
                    }
                }
            if (anim == null)
                controller.finishHide();
            else if (isAppView(myWebview)) {
                holder = MMultiWebviewManager.getInstance().findByView(myWebview);
                holder.setIcon(Transition.captureScreenshot(activity));
                controller.setWebView(readyView);
                activity.getRootLayout().setBackground(holderVisable.getIcon());

                anim.setAnimationListener(controller);
                myWebview.startAnimation(anim);
            } else {
                controller.finishHide();
            }
        }
    }

    public final void hideWebviewAsync(String frameId, String transDiv, int transDuration) {
        activity.runOnUiThread(new WebViewHideTask(this, frameId, transDiv, transDuration));
    }

    /**
     * Posts a ReceiveDataTask with the sender id, target id and payload to the UI thread;
     * sendEventAsync posts a BroadcastDataTask with no target.
     */
    public final void fireEventAsync(String from, String to, JSONObject data) {
        activity.runOnUiThread(new ReceiveDataTask(this, from, to, data));
    }

    public final void sendEventAsync(String from, JSONObject data) {
        activity.runOnUiThread(new BroadcastDataTask(this, from, data));
    }
}
