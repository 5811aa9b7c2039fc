/*
 * Hides a managed web view by id, sliding it out when an animation is available, without removing
 * it; unknown ids are ignored. A hide-mode controller gets the target as its background view and
 * its id. When the target is the app view, a screenshot of the activity is stored as the target's
 * icon. The view from findVisible then becomes the web view to restore, and that view's icon
 * becomes the root background. With an animation the controller waits for it to end; otherwise
 * finishHide runs at once.
 */
package com.solvador.command.multiwebview;

import android.view.animation.Animation;

import com.wellevel.mxp.module.comm.socket.message.Transition;
import com.solvador.command.MXPWebView;
import com.solvador.command.multiwebview.view.WebviewHolder;

final class WebViewHideTask implements Runnable
{
    private MultiWebviewActions host;
    private String viewName;
    private String animationName;
    private int animDuration;

    WebViewHideTask(MultiWebviewActions host, String viewName, String animationName, int animDuration) {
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
            final MXPWebView targetView = MMultiWebviewManager.getInstance().findById(viewName).getWebView();
            Animation animation = Transition.createSlideAnimation(host.activity, animationName, animDuration, true);
            WebviewHolder currentViewHolder = MMultiWebviewManager.getInstance().findVisible(targetView);
            MXPWebView currentView = currentViewHolder.getWebView();
            MMultiWebviewControler stateMachine = new MMultiWebviewControler(host.activity);
            stateMachine.setAnimationType(MMultiWebviewControler.AnimationType.hide);
            stateMachine.setBackgroundView(targetView);
            stateMachine.setWebViewId(viewName);

            if (animation != null)
            {
                if (host.isAppView(targetView))
                {
                    WebviewHolder iconHolder = MMultiWebviewManager.getInstance().findByView(targetView);
                    // The screenshot is taken before the animation starts, and it is stored on the
                    // target's own holder.
                    iconHolder.setIcon(Transition.captureScreenshot(host.activity));
                    stateMachine.setWebView(currentView);
                    host.activity.getRootLayout().setBackground(currentViewHolder.getIcon());
                    animation.setAnimationListener(stateMachine);
                    targetView.startAnimation(animation);
                }
                else
                {
                    // A target that is not the app view hides at once, with no screenshot and no
                    // web view to restore.
                    stateMachine.finishHide();
                }
            }
            else
            {
                if (host.isAppView(targetView))
                {
                    WebviewHolder iconHolder = MMultiWebviewManager.getInstance().findByView(targetView);
                    // Only this path checks the holder for null; when it is missing, finishHide
                    // runs with no web view set.
                    if (iconHolder != null)
                    {
                        iconHolder.setIcon(Transition.captureScreenshot(host.activity));
                        stateMachine.setWebView(currentView);
                        host.activity.getRootLayout().setBackground(currentViewHolder.getIcon());
                    }
                }
                stateMachine.finishHide();
            }  
        }
    }
}
