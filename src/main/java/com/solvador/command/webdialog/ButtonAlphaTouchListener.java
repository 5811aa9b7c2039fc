/*
 * Lowers the opacity of one given button while it is pressed and restores it on release, reading
 * the pressed and normal levels from the activity. Below Jelly Bean the integer alpha is set on
 * the button's background drawable, and skipped when it has none; from Jelly Bean on the float
 * opacity is set on the view.
 */
package com.solvador.command.webdialog;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * A generic touch listener that is capable of adjusting the alpha of a
 * specified button's CSS opacity.
 * 
 * 버튼에 대한 CSS opacity 처리리스너
 *
 */
final class ButtonAlphaTouchListener implements View.OnTouchListener {
    private WebDialogActivity activity;
    /**
     * The view whose look changes; onTouch ignores its own view argument, so this is the only
     * button affected.
     */
    private Button button;

    ButtonAlphaTouchListener(WebDialogActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable d = button.getBackground();
                    if (d != null)
                        d.setAlpha(activity.pressedAlpha);
                } else {
                    button.setAlpha(activity.pressedOpacity);
                }
                button.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable d = button.getBackground();
                    if (d != null)
                        d.setAlpha(activity.normalAlpha);
                } else {
                    button.setAlpha(activity.normalOpacity);
                }
                button.invalidate();
                break;
            default:
                break;
        }

        // False keeps the event unconsumed, so clicks still reach the button.
        return false;
    }
}
