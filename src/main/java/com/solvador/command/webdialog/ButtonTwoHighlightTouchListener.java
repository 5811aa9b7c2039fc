/*
 * Swaps a text view's background to a highlighted image while it is pressed and back to the
 * activity's close-button resource when released. WebDialogButtonTwoUpdater attaches it, and the
 * highlighted image's name from the properties is resolved to a drawable id by that updater's
 * dialog.
 */
package com.solvador.command.webdialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvador.command.webdialog.model.WebDialogButtonProperties;

/**
 * Touch listener for handling the highlighting of button two.
 *
 */
final class ButtonTwoHighlightTouchListener implements View.OnTouchListener {
    private WebDialogButtonTwoUpdater buttonUpdater;
    private TextView view;
    private WebDialogButtonProperties properties;

    ButtonTwoHighlightTouchListener(WebDialogButtonTwoUpdater updater,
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
                // When getCloseButtonResId returns -1 the highlighted image stays after release.
                if (WebDialogActivity.getCloseButtonResId() != -1) {
                    view.setBackgroundResource(WebDialogActivity
                            .getCloseButtonResId());
                }
                break;
            default:
                return false;
        }

        view.invalidate();
        // False is returned in every case, so clicks still reach the view.
        return false;
    }
}
