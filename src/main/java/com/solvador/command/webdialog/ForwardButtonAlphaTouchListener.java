/*
 * Dims the activity's headerCloseButton while pressed and restores it when released, whatever view
 * the listener is attached to. The pressed and normal levels come from the activity: below Jelly
 * Bean the integer alpha is applied to the button's background drawable, otherwise the float
 * opacity is applied to the view.
 */
package com.solvador.command.webdialog;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/**
 * 버튼에 대한 CSS opacity 변경을 처리한다.
 *
 */
final class ForwardButtonAlphaTouchListener implements View.OnTouchListener {
    private WebDialogActivity activity;

    ForwardButtonAlphaTouchListener(WebDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable d = activity.headerCloseButton.getBackground();
                    // A button without a background drawable gets no alpha change, but is still
                    // invalidated.
                    if (d != null)
                        d.setAlpha(activity.pressedAlpha);
                } else {
                    activity.headerCloseButton.setAlpha(activity.pressedOpacity);
                }
                activity.headerCloseButton.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable d = activity.headerCloseButton.getBackground();
                    if (d != null)
                        d.setAlpha(activity.normalAlpha);
                } else {
                    activity.headerCloseButton.setAlpha(activity.normalOpacity);
                }
                activity.headerCloseButton.invalidate();
                break;
            default:
                break;
        }

        // Never consumes the touch, so the click listener still runs.
        return false;
    }
}
