/*
 * Applies properties from a JSON argument to the close button located through
 * WebDialogActivity.getCloseButtonId() in the activity's root layout, mirroring each applied value
 * into HeaderPropertyStore.buttonTwoValues. The dialog parses the first object of the arguments
 * into WebDialogButtonProperties; every property that is present is set on the view and then
 * stored under its WebDialogPropertyKeys key, replacing the previous entry. Success or a JSON
 * failure is reported through dialog.updateSucceeded, and a valid highlighted image attaches a
 * ButtonTwoHighlightTouchListener that reads this updater's dialog.
 */
package com.solvador.command.webdialog;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mxp.module.comm.socket.codec2.FieldSpec;
import com.solvador.command.webdialog.model.WebDialogButtonProperties;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 닫기 버튼의 속성을 설정한다.
 *
 */
final class WebDialogButtonTwoUpdater implements Runnable {
    /**
     * Left package-visible because ButtonTwoHighlightTouchListener reads it to resolve drawables.
     */
    final BWebDialog dialog;
    private JSONArray arguments;

    WebDialogButtonTwoUpdater(BWebDialog dialog, JSONArray args) {
        this.dialog = dialog;
        this.arguments = args;
    }

    @Override
    public final void run() {
        try {
            // Only element 0 is parsed; an empty array or a non-object first element throws
            // JSONException, which sets updateSucceeded to false.
            WebDialogButtonProperties props = dialog
                    .parseButtonProperties(arguments.getJSONObject(0));
            LinearLayout rootLayout = dialog.activity.getRootLayout();
            // The cast assumes the close button id resolves to a TextView inside the root layout.
            TextView button = (TextView) rootLayout.findViewById(WebDialogActivity
                    .getCloseButtonId());
            if (props.text != null) {
                button.setText(props.text);
                // Removing before putting keeps one entry per key with the latest value; each
                // property below repeats this pattern.
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.text))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.text);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.text, props.text);
            }
           
            // Here the background image also needs a .png, .jpg or .jpeg ending, compared
            // case-insensitively; "close.JPG" is applied and stored, "close.gif" is skipped
            // entirely.
            if ((props.image != null)
                    && ((props.image.toLowerCase().endsWith(".png")
                            || props.image.toLowerCase().endsWith(".jpg") || props.image
                                .toLowerCase().endsWith(".jpeg")) == true)) {
                button.setBackgroundResource(dialog.getDrawableId(props.image,
                        dialog.activity));
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.image))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.image);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.image, props.image);
            }

            if (props.font != null) {
                button.setTypeface(Typeface.create(props.font, Typeface.NORMAL));
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.font))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.font);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.font, props.font);
            }

            // Sizes of zero or less mean unset; a positive size is applied in dip, so 12 becomes
            // 12dip.
            if (props.fontSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, props.fontSize);
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.fontSize))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.fontSize);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.fontSize, props.fontSize);
            }
            if (props.textColor != null) {
                // The string is converted through FieldSpec.parseColor, but the store keeps the
                // original string.
                button.setTextColor(FieldSpec.parseColor(props.textColor));
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.textColor))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.textColor);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.textColor, props.textColor);
            }
           
            // Same extension rule as the image: only .png, .jpg or .jpeg names, in any case, add
            // the highlight listener and are stored.
            if ((props.highlightedImage != null)
                    && ((props.highlightedImage.toLowerCase().endsWith(".png")
                            || props.highlightedImage.toLowerCase().endsWith(
                                    ".jpg") || props.highlightedImage
                            .toLowerCase().endsWith(".jpeg")) == true)) {
                // Setting a listener replaces any touch listener the button already had.
                button.setOnTouchListener(new ButtonTwoHighlightTouchListener(
                        this, button, props));
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.highlightedImage))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.highlightedImage);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.highlightedImage,
                        props.highlightedImage);
            }

            // A missing visible value still acts: the button is made visible and "true" is
            // recorded.
            if (props.visible == null) {
                button.setVisibility(View.VISIBLE);
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.visible))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.visible);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.visible, "true");
            } else {
                // Only "true", compared case-insensitively, shows the button; anything else, e.g.
                // "false" or "0", hides it with INVISIBLE, so it keeps its space. The raw value is
                // stored.
                if (props.visible.toLowerCase().equals("true")) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.INVISIBLE);
                }
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.visible))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.visible);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.visible, props.visible);
            }

            if (props.textAlign != null) {
                // Case-sensitive match: "RIGHT" changes no gravity yet is still written to the
                // store.
                if (props.textAlign.equals("left")) {
                    button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (props.textAlign.equals("center")) {
                    button.setGravity(Gravity.CENTER_VERTICAL
                            | Gravity.CENTER_HORIZONTAL);
                } else if (props.textAlign.equals("right")) {
                    button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                if (HeaderPropertyStore.buttonTwoValues
                        .containsKey(WebDialogPropertyKeys.textAlign))
                    HeaderPropertyStore.buttonTwoValues
                            .remove(WebDialogPropertyKeys.textAlign);
                HeaderPropertyStore.buttonTwoValues.put(
                        WebDialogPropertyKeys.textAlign, props.textAlign);
            }
            // Set only if every step above completed without throwing.
            dialog.updateSucceeded = true;
        } catch (JSONException e) {
            // Other exception types are not caught and leave updateSucceeded as before.
            dialog.updateSucceeded = false;
        }
    }
}
