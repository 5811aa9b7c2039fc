/*
 * Dims the activity's headerBackButton while a finger is down on it and restores it on release,
 * using the alpha and opacity levels the activity holds, whichever view this listener is attached
 * to. Below Jelly Bean the integer alpha goes on the button's background drawable; from Jelly Bean
 * on the float opacity goes on the view itself.
 */
package com.solvador.command.webdialog;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for handling the highlighting of the back button's opacity.
 *
 */
final class BackButtonAlphaTouchListener implements View.OnTouchListener {
    private WebDialogActivity activity;

    BackButtonAlphaTouchListener(WebDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable d = activity.headerBackButton.getBackground();
                    // A button without a background drawable gets no alpha change on older SDKs
                    // but is still invalidated.
                    if (d != null)
                        d.setAlpha(activity.pressedAlpha);
                } else {
                    activity.headerBackButton.setAlpha(activity.pressedOpacity);
                }
                activity.headerBackButton.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable d = activity.headerBackButton.getBackground();
                    if (d != null)
                        d.setAlpha(activity.normalAlpha);
                } else {
                    activity.headerBackButton.setAlpha(activity.normalOpacity);
                }
                activity.headerBackButton.invalidate();
                break;
            // Other actions, moves included, leave the current alpha untouched.
            default:
                break;
        }

        // Returning false never consumes the event, so other handlers such as the button's click
        // listener still receive it.
        return false;
    }
}
