/*
 * Applies properties from a JSON argument to the back button found by
 * WebDialogActivity.getBackButtonId() in the activity's root layout and records each applied value
 * in HeaderPropertyStore.buttonOneValues. The dialog parses the first object of the arguments
 * array into WebDialogButtonProperties; each property that is set is applied to the view and then
 * stored under its WebDialogPropertyKeys key, replacing any earlier value. The outcome is reported
 * through dialog.updateSucceeded, and a highlighted image also installs a
 * ButtonHighlightTouchListener that reaches back into this updater's dialog.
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
 * 뒤로 버튼의 속성을 설정한다.
 *
 */
final class WebDialogButtonOneUpdater implements Runnable {
    /**
     * Package-visible so ButtonHighlightTouchListener can reach the dialog's drawable lookup and
     * activity.
     */
    final BWebDialog dialog;
    private JSONArray arguments;

    WebDialogButtonOneUpdater(BWebDialog dialog, JSONArray args) {
        this.dialog = dialog;
        this.arguments = args;
    }

    @Override
    public final void run() {
        try {
            // Only the first array element is read; a missing or non-object element throws
            // JSONException and ends the update with updateSucceeded false.
            WebDialogButtonProperties props = dialog
                    .parseButtonProperties(arguments.getJSONObject(0));
            LinearLayout rootLayout = dialog.activity.getRootLayout();
            TextView button = (TextView) rootLayout.findViewById(WebDialogActivity
                    .getBackButtonId());
            if (props.text != null) {
                button.setText(props.text);
                // Removing then putting leaves exactly one entry per key holding the latest value;
                // the same pattern follows for every property below.
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.text))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.text);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.text, props.text);
            }
            if (props.image != null) {
                // The image name is passed to getDrawableId as given, with no extension check,
                // unlike the highlighted image.
                button.setBackgroundResource(dialog.getDrawableId(props.image,
                        dialog.activity));
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.image))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.image);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.image, props.image);
            }
            if (props.font != null) {
                button.setTypeface(Typeface.create(props.font, Typeface.NORMAL));
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.font))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.font);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.font, props.font);
            }
            // A size of zero or below counts as unset; the size is applied in density-independent
            // pixels, e.g. 14 gives 14dip.
            if (props.fontSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, props.fontSize);
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.fontSize))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.fontSize);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.fontSize, props.fontSize);
            }
            if (props.textColor != null) {
                // The colour string is converted by FieldSpec.parseColor; the original string, not
                // the converted value, is what gets stored.
                button.setTextColor(FieldSpec.parseColor(props.textColor));
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.textColor))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.textColor);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.textColor, props.textColor);
            }

            // Only names ending in .png, .jpg or .jpeg, checked case-insensitively, install the
            // highlight listener; "on.PNG" passes while "on.gif" is neither applied nor stored.
            if ((props.highlightedImage != null)
                    && ((props.highlightedImage.toLowerCase().endsWith(".png")
                            || props.highlightedImage.toLowerCase().endsWith(".jpg") || props.highlightedImage
                                .toLowerCase().endsWith(".jpeg")) == true)) {
                // The new listener replaces any touch listener set earlier on this button.
                button.setOnTouchListener(new ButtonHighlightTouchListener(
                        this, button, props));
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.highlightedImage))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.highlightedImage);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.highlightedImage,
                        props.highlightedImage);
            }

            // Unlike other properties, a missing visible value is not skipped: the button is shown
            // and "true" is stored.
            if (props.visible == null) {
                button.setVisibility(View.VISIBLE);
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.visible))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.visible);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.visible, "true");
            } else {
                // Any value other than "true" in any case, including "false" or "no", makes the
                // button INVISIBLE, which keeps its layout space; the value is stored as given,
                // e.g. "TRUE".
                if (props.visible.toLowerCase().equals("true")) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.INVISIBLE);
                }
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.visible))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.visible);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.visible, props.visible);
            }

            if (props.textAlign != null) {
                // Matching is case-sensitive; an unknown value such as "Center" leaves gravity
                // unchanged but is still stored.
                if (props.textAlign.equals("left")) {
                    button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (props.textAlign.equals("center")) {
                    button.setGravity(Gravity.CENTER_VERTICAL
                            | Gravity.CENTER_HORIZONTAL);
                } else if (props.textAlign.equals("right")) {
                    button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                if (HeaderPropertyStore.buttonOneValues
                        .containsKey(WebDialogPropertyKeys.textAlign))
                    HeaderPropertyStore.buttonOneValues
                            .remove(WebDialogPropertyKeys.textAlign);
                HeaderPropertyStore.buttonOneValues.put(
                        WebDialogPropertyKeys.textAlign, props.textAlign);
            }
            // Reached only when no step above threw.
            dialog.updateSucceeded = true;
        } catch (JSONException e) {
            // Only JSONException is caught; any other exception propagates and leaves
            // updateSucceeded as it was.
            dialog.updateSucceeded = false;
        }
    }
}
