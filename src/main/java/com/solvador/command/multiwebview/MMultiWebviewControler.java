/*
 * Finishes a single multi-webview transition. MultiWebviewActions first fills in the view, the
 * background view, the id and the animation type. It then either calls a finish method directly or
 * registers the controller as an animation listener. When the animation ends, the stored type
 * picks one finish method. Each finish method posts a task holding this controller to the root
 * layout, so the follow-up work runs on the UI thread after the animation callback has returned.
 */
package com.solvador.command.multiwebview;

import android.graphics.Color;
import android.view.animation.Animation;

import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MXPWebView;

public final class MMultiWebviewControler implements Animation.AnimationListener
{
    /**
     * Each constant selects one finish method in onAnimationEnd; a null type makes onAnimationEnd
     * match no branch and do nothing.
     */
    public enum AnimationType {createWebview, openWebview, close, show, hide }

    MXPBaseActivity activity = null;
    MXPWebView webView = null;
    MXPWebView backgroundView = null;

    String webViewId = null;
    MMultiWebviewControler.AnimationType animationType = null;

    public static void prepare() {
    }

    public MMultiWebviewControler(MXPBaseActivity activity)
    {
        this.activity = activity;
    }

    public final void setWebView(MXPWebView view)
    {
        this.webView = view;
    }

    public final void setAnimationType(MMultiWebviewControler.AnimationType type)
    {
        this.animationType = type;
    }

    public final void setWebViewId(String id)
    {
        this.webViewId = id;
    }

    /**
     * Paints the root layout black once the manager lists no webviews, then invalidates it so it
     * redraws in either case.
     */
    void refreshRootLayout()
    {
        if (MMultiWebviewManager.getInstance().getIds().isEmpty()) {
            activity.getRootLayout().setBackgroundColor(Color.BLACK);
        }
        activity.getRootLayout().invalidate();
    }

    /**
     * Clears all four fields; with animationType null, a later onAnimationEnd matches no branch.
     */
    void reset() {
        this.webView = null;
        this.backgroundView = null;
        this.webViewId = null;
        this.animationType = null;
    }

    public final void finishCreate()
    {
        activity.getRootLayout().post(new ControllerCleanupTask(this));
    }

    public final void setBackgroundView(MXPWebView view)
    {
        this.backgroundView = view;
    }

    public final void finishClose()
    {
        activity.getRootLayout().post(new WebViewExitTask(this));
    }

    public final void finishOpen()
    {
        activity.getRootLayout().post(new SwitchAppViewTask(this));
    }

    public final void finishShow()
    {
        activity.getRootLayout().post(new RestoreAppViewTask(this));
    }

    public final void finishHide()
    {
        activity.getRootLayout().post(new HideViewTask(this));
    }

    /**
     * Only the end of the animation matters; the start and repeat callbacks below are empty.
     */
    @Override
    public final void onAnimationEnd(Animation animation)
    {
        if (this.animationType == MMultiWebviewControler.AnimationType.createWebview)  {
            finishCreate();
        } else if (this.animationType == MMultiWebviewControler.AnimationType.close)  {
            finishClose();
        } else if (this.animationType == MMultiWebviewControler.AnimationType.openWebview)  {
            finishOpen();
        } else if (this.animationType == MMultiWebviewControler.AnimationType.show)  {
            finishShow();
        } else if (this.animationType == MMultiWebviewControler.AnimationType.hide)  {
            finishHide();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation){
    }
    @Override
    public final void onAnimationStart(Animation animation){
    }
}
