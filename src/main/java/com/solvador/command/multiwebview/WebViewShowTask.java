/*
 * Shows a managed web view by id, sliding it in when an animation is available; unknown ids are
 * ignored. First a screenshot of the activity is stored as the icon on the current app view's
 * holder, and the target is made visible. A show-mode controller holds the target and its id. If
 * the target is the root view, that icon becomes the root background, and the controller either
 * waits for the animation to end or finishes at once. Any other target is finished with the
 * controller's web view cleared.
 */
package com.solvador.command.multiwebview;

import android.view.View;
import android.view.animation.Animation;

import com.wellevel.mxp.module.comm.socket.message.Transition;
import com.solvador.command.MXPWebView;
import com.solvador.command.multiwebview.view.WebviewHolder;

final class WebViewShowTask implements Runnable
{
    private MultiWebviewActions host;
    private String viewName;
    private String animationName;
    private int animDuration;

    WebViewShowTask(MultiWebviewActions host, String viewName, String animationName, int animDuration) {
        this.host = host;
        this.viewName = viewName;
        this.animationName = animationName;
        this.animDuration = animDuration;
    }

    @Override
    public final void run()
    {
    	final MultiWebviewActions host = this.host;
		final String viewName = this.viewName;
		final String animationName = this.animationName;
		final int animDuration = this.animDuration;
        if (MMultiWebviewManager.getInstance().containsId(viewName)) 
        {
            final WebviewHolder targetHolder = MMultiWebviewManager.getInstance().findById(viewName);
            // The current app view must be registered with the manager, because its holder is used
            // without a null check.
            final WebviewHolder iconHolder = MMultiWebviewManager.getInstance().findByView(host.activity.getAppView());
            iconHolder.setIcon(Transition.captureScreenshot(host.activity));
            final MXPWebView targetView = targetHolder.getWebView();
            final Animation animation = Transition.createSlideAnimation(host.activity, animationName, animDuration, false);
            MMultiWebviewControler stateMachine = new MMultiWebviewControler(host.activity);
            stateMachine.setAnimationType(MMultiWebviewControler.AnimationType.show);
            stateMachine.setWebView(targetView);
            stateMachine.setWebViewId(viewName);
            // Made visible before any animation starts, so the slide-in is drawn on a visible
            // view.
            targetView.setVisibility(View.VISIBLE);
            if (animation != null)
            {
                if (host.isRootView(targetView))
                {
                    host.activity.getRootLayout().setBackground(iconHolder.getIcon());
                    if (targetView != null)
                    {
                        animation.setAnimationListener(stateMachine);
                        targetView.startAnimation(animation);
                    }
                }
                else
                {
                    stateMachine.setWebView(null);
                    stateMachine.finishShow();
                }
            }
            else
            {
                if (host.isRootView(targetView))
                {
                    host.activity.getRootLayout().setBackground(iconHolder.getIcon());
                }
                else
                {
                    stateMachine.setWebView(null);
                }
                stateMachine.finishShow();
            }
        }    	
    }
}
