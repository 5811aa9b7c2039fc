/*
 * Swaps a text view's background to a highlighted image while it is pressed and back to the
 * activity's back-button resource on release. WebDialogButtonOneUpdater attaches it, and the
 * highlighted image's name from the properties is turned into a drawable id by that updater's
 * dialog, with the dialog's activity as lookup context.
 */
package com.solvador.command.webdialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvador.command.webdialog.model.WebDialogButtonProperties;

/**
 * 뒤로 버튼의 클릭에 대한 터치 리스너
 *
 */
final class ButtonHighlightTouchListener implements View.OnTouchListener {
    private WebDialogButtonOneUpdater buttonUpdater;
    private TextView view;
    private WebDialogButtonProperties properties;

    ButtonHighlightTouchListener(WebDialogButtonOneUpdater updater,
            TextView view, WebDialogButtonProperties props) {
        this.buttonUpdater = updater;
        this.view = view;
        this.properties = props;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundResource(buttonUpdater.dialog
                        .getDrawableId(properties.highlightedImage,
                                buttonUpdater.dialog.activity));
                break;
            case MotionEvent.ACTION_UP:
                // When getBackButtonResId returns -1 the highlighted image stays after release.
                if (WebDialogActivity.getBackButtonResId() != -1) {
                    view.setBackgroundResource(WebDialogActivity
                            .getBackButtonResId());
                }
                break;
            default:
                // Other actions return before invalidate, so nothing is redrawn.
                return false;
        }

        view.invalidate();
        return false;
    }
}
