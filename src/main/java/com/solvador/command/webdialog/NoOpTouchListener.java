/*
 * Swallows every touch by returning true, so views it is attached to never pass touches on to
 * click or other handlers.
 */
package com.solvador.command.webdialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * 모든 터치 이벤트를 소비한다.
 */
final class NoOpTouchListener implements View.OnTouchListener {
    private WebDialogActivity activity;

    NoOpTouchListener(WebDialogActivity activity) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
