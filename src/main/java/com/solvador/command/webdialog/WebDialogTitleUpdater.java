/*
 * Applies title properties from a JSON argument to the header title view and its horizontal scroll
 * view, both looked up by id in the activity's root layout, and records each applied value in
 * HeaderPropertyStore.titleValues. The dialog parses the first object of the arguments into
 * WebDialogTitleProperties. Marquee scrolling is started through MarqueeScroller only when the
 * title text is measured wider than the screen, and the stored scroll direction links the
 * direction and text steps. dialog.updateSucceeded reports whether the update ran through or
 * stopped on a JSON error.
 */
package com.solvador.command.webdialog;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevel.mxp.module.comm.socket.codec2.FieldSpec;
import com.wellevel.mxp.module.comm.socket.message.MarqueeScroller;
import com.solvador.command.webdialog.model.WebDialogTitleProperties;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 타이틀 설정등을 처리하는 클래스
 *
 */
final class WebDialogTitleUpdater implements Runnable {
    private BWebDialog dialog;
    private JSONArray arguments;

    WebDialogTitleUpdater(BWebDialog dialog, JSONArray args) {
        this.dialog = dialog;
        this.arguments = args;
    }

    @Override
    public final void run() {
        try {
            // Only element 0 is read; an empty array or a non-object element throws JSONException
            // and sets updateSucceeded to false.
            WebDialogTitleProperties props = dialog.parseTitleProperties(arguments
                    .getJSONObject(0));
            LinearLayout rootLayout = dialog.activity.getRootLayout();
            // The casts assume the title id resolves to a TextView and the scroll id to a
            // HorizontalScrollView.
            TextView title = (TextView) rootLayout.findViewById(WebDialogActivity
                    .getTitleViewId());
            // The scroll view is needed only to reset scrolling when new text is set.
            HorizontalScrollView scrollView = (HorizontalScrollView) rootLayout
                    .findViewById(WebDialogActivity.getScrollViewId());
            // This step measures the text already on the title, because new text is set later;
            // when both direction and text arrive, e.g. "right" with a long text, this step tests
            // the old text, the direction is stored, and the text step then restarts scrolling
            // with "right".
            if (props.autoScrollDirection != null) {
                // We need to start scrolling only if the text is wider than the
                // screen.
                if (MarqueeScroller.isTextWiderThanScreen(title,
                        dialog.activity)) {
                    // startScroll receives the direction string as given; its value is not checked
                    // here.
                    MarqueeScroller.startScroll(title, props.autoScrollDirection);
                }
                // Remove-then-put keeps one entry per key holding the latest value; each property
                // below does the same.
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.autoScrollDirection))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.autoScrollDirection);
                HeaderPropertyStore.titleValues.put(
                        WebDialogPropertyKeys.autoScrollDirection,
                        props.autoScrollDirection);
            }
            if (props.text != null) {
                // The scroll view is reset before the new text is set and measured.
                MarqueeScroller.resetScrollView(title, scrollView);
                title.setText(props.text);
                // Scrolling restarts only if the new text is wider than the screen; a short text
                // is just shown.
                if (MarqueeScroller.isTextWiderThanScreen(title,
                        dialog.activity)) {
                    // With only text given, the stored direction (or the default "left") is used.
                    Object direction = HeaderPropertyStore.titleValues
                            .get(WebDialogPropertyKeys.autoScrollDirection);
                    MarqueeScroller.startScroll(title, direction != null ? (String) direction : "left");
                }
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.text))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.text);
                HeaderPropertyStore.titleValues.put(WebDialogPropertyKeys.text,
                        props.text);
            }
            // The image name goes to getDrawableId without an extension check.
            if (props.image != null) {
                title.setBackgroundResource(dialog.getDrawableId(props.image,
                        dialog.activity));
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.image))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.image);
                HeaderPropertyStore.titleValues.put(WebDialogPropertyKeys.image,
                        props.image);
            }
            if (props.font != null) {
                // Typeface.create takes the font as a family name with normal style.
                title.setTypeface(Typeface.create(props.font, Typeface.NORMAL));
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.font))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.font);
                HeaderPropertyStore.titleValues.put(WebDialogPropertyKeys.font,
                        props.font);
            }
            // Zero or negative sizes count as unset; positive sizes are in dip, e.g. 18 gives
            // 18dip.
            if (props.fontSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, props.fontSize);
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.fontSize))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.fontSize);
                HeaderPropertyStore.titleValues.put(
                        WebDialogPropertyKeys.fontSize, props.fontSize);
            }
            if (props.textColor != null) {
                // FieldSpec.parseColor converts the string; the store keeps the string itself.
                title.setTextColor(FieldSpec.parseColor(props.textColor));
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.textColor))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.textColor);
                HeaderPropertyStore.titleValues.put(
                        WebDialogPropertyKeys.textColor, props.textColor);
            }
            if (props.backgroundColor != null) {
                // The colour goes on the header layout that holds the title's scroll view, and only
                // when that is a RelativeLayout. Otherwise the colour is neither applied nor stored.
                if (title.getParent().getParent().getParent() instanceof RelativeLayout) {
                    RelativeLayout parent = (RelativeLayout) title.getParent()
                            .getParent().getParent();
                    parent.setBackgroundColor(FieldSpec
                            .parseColor(props.backgroundColor));
                    if (HeaderPropertyStore.titleValues
                            .containsKey(WebDialogPropertyKeys.backgroundColor))
                        HeaderPropertyStore.titleValues
                                .remove(WebDialogPropertyKeys.backgroundColor);
                    HeaderPropertyStore.titleValues.put(
                            WebDialogPropertyKeys.backgroundColor,
                            props.backgroundColor);
                }
            }
            // A missing visible value shows the title and records "true" rather than being
            // skipped.
            if (props.visible == null) {
                title.setVisibility(View.VISIBLE);
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.visible))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.visible);
                HeaderPropertyStore.titleValues.put(
                        WebDialogPropertyKeys.visible, "true");
            } else {
                // Only a case-insensitive "true" shows the title; other values, e.g. "false", make
                // it INVISIBLE so it keeps its space, and are stored unchanged.
                if (props.visible.toLowerCase().equals("true")) {
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.INVISIBLE);
                }
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.visible))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.visible);
                HeaderPropertyStore.titleValues.put(
                        WebDialogPropertyKeys.visible, props.visible);
            }
            if (props.textAlign != null) {
                // Values are compared case-sensitively; "Left" leaves gravity as it was but is
                // still stored.
                if (props.textAlign.equals("left")) {
                    title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (props.textAlign.equals("center")) {
                    title.setGravity(Gravity.CENTER_VERTICAL
                            | Gravity.CENTER_HORIZONTAL);
                } else if (props.textAlign.equals("right")) {
                    title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                if (HeaderPropertyStore.titleValues
                        .containsKey(WebDialogPropertyKeys.textAlign))
                    HeaderPropertyStore.titleValues
                            .remove(WebDialogPropertyKeys.textAlign);
                HeaderPropertyStore.titleValues.put(
                        WebDialogPropertyKeys.textAlign, props.textAlign);
            }

            // Set only when every step above finished without throwing.
            dialog.updateSucceeded = true;
        } catch (JSONException e) {
            // Only JSONException lands here; other exceptions propagate and leave updateSucceeded
            // unchanged.
            dialog.updateSucceeded = false;
        }
    }
}
