/*
 * Recolours a header button while it is pressed and restores its stored image on release. For view
 * id 101 the release restores the activity's backButtonResId, for id 102 its closeButtonResId,
 * unless that id is -1; a press on either sets the colour resource passed to the constructor.
 */
package com.solvador.command.webdialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 버튼의 상태 변화에 따라 이미지를 변경해주는 터치리스너
 *
 */
final class HeaderButtonTouchListener implements View.OnTouchListener {
    private WebDialogActivity activity;
    private Button button;
    private int colorResId;

    HeaderButtonTouchListener(WebDialogActivity activity, Button button,
            int color) {
        this.button = button;
        this.colorResId = color;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Any other view id or action returns early without invalidating, e.g. a move on view 101.
        if (v.getId() == 101
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            button.setBackgroundResource(colorResId);
        } else if (v.getId() == 101
                && event.getAction() == MotionEvent.ACTION_UP) {
            if (WebDialogActivity.backButtonResId != -1) {
                button.setBackgroundResource(WebDialogActivity.backButtonResId);
            }
        } else if (v.getId() == 102
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            button.setBackgroundResource(colorResId);
        } else if (v.getId() == 102
                && event.getAction() == MotionEvent.ACTION_UP) {
            if (WebDialogActivity.closeButtonResId != -1) {
                button.setBackgroundResource(WebDialogActivity.closeButtonResId);
            }
        } else {
            return false;
        }
        button.invalidate();
        // False lets the click listener still handle the tap.
        return false;
    }
}
