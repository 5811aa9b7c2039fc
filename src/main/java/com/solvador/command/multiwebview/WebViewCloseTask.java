/*
 * Closes a managed web view by id, sliding it out when an animation is available; unknown ids are
 * ignored. A close-mode controller gets the closing view as its background view and its id. It
 * then either listens to the animation, so the close finishes when the animation ends, or calls
 * finishClose directly. When the closing view is the app view, the view from findVisible becomes
 * the web view to restore, and its stored icon is shown as the root background during the slide.
 */
package com.solvador.command.multiwebview;

import android.view.animation.Animation;

import com.wellevel.mxp.module.comm.socket.message.Transition;
import com.solvador.command.MXPWebView;
import com.solvador.command.multiwebview.view.WebviewHolder;

final class WebViewCloseTask implements Runnable
{
    private MultiWebviewActions host;
    private String viewName;
    private String animationName;
    private int animDuration;

    WebViewCloseTask(MultiWebviewActions host, String viewName, String animationName, int animDuration) {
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
            final Animation animation = Transition.createSlideAnimation(host.activity, animationName, animDuration, true);
            // The holder from findVisible must be non-null, because its web view is read directly.
            WebviewHolder webviewHolder = MMultiWebviewManager.getInstance().findVisible(targetView);
            MXPWebView iconView = webviewHolder.getWebView();
            MMultiWebviewControler stateMachine = new MMultiWebviewControler(host.activity);
            stateMachine.setAnimationType(MMultiWebviewControler.AnimationType.close);
            stateMachine.setBackgroundView(targetView);
            stateMachine.setWebViewId(viewName);
            if (animation != null)
            {
                if (host.isAppView(targetView))
                {
                    stateMachine.setWebView(iconView);
                    host.activity.getRootLayout().setBackground(webviewHolder.getIcon());
                    animation.setAnimationListener(stateMachine);
                    targetView.startAnimation(animation);
                }
                else
                {
                    // A view that is not the app view closes at once, with no animation and no web
                    // view to restore.
                    stateMachine.finishClose();
                }
            }
            else
            {
                if (host.isAppView(targetView))
                {
                    stateMachine.setWebView(iconView);
                }
                stateMachine.finishClose();
            }    
        }    	
    }
}
