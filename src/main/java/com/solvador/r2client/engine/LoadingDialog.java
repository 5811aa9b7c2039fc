/*
 * Builds and controls one full-screen loading popup, held in static fields shared across the
 * package. createPopup must run first: it stores the activity that postLoadingShow and
 * setLoadingText use to reach the UI thread, and it builds the view. That view is a vertical
 * layout with a spinning image above a text line. postLoadingShow hands a LoadingRunnable to the
 * UI thread, setLoadingText changes the text from any thread, and dismissLoading closes the popup
 * if it is showing.
 */
package com.solvador.r2client.engine;

import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevel.mxp.module.comm.socket.codec2.FieldSpec;
import com.solvador.command.MXPBaseActivity;

public final class LoadingDialog {
	
	/**
	 * Set only by createPopup; any call that posts work to the UI thread throws if this is still
	 * null.
	 */
	static MXPBaseActivity activity = null;
	/**
	 * Stays null until createPopup runs, so callers test it through getLoadingPopup to decide
	 * whether to build the popup.
	 */
	static PopupWindow loadingPopup = null;
	static TextView loadingText = null;

	public static PopupWindow getLoadingPopup() {
		return loadingPopup;
	}
	
	public static void postLoadingShow() {
        activity.runOnUiThread(new LoadingRunnable());
    }
	
	 public static void createPopup(MXPBaseActivity _activity) {
        activity = _activity;
        LinearLayout loadingLayout = new LinearLayout(activity.getContext());
        LayoutParams loadingLayoutPrams = new LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        loadingLayout.setGravity(Gravity.CENTER);
        // Orientation 1 is vertical, so the image sits above the text.
        loadingLayout.setOrientation(1);
        loadingLayout.setLayoutParams(loadingLayoutPrams);

        LayoutParams imgPrams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
        ImageView img = new ImageView(activity.getContext());
        // The drawable id for "refresh.png" is resolved by name through FieldSpec at run time
        // rather than from a compiled resource constant.
        img.setImageDrawable(activity.getResources().getDrawable(FieldSpec.getDrawableId("refresh.png", activity.getContext())));

        // Type 1 means relative to self, so with both pivots at 0.5 the image turns about its own
        // centre, from 360 down to 0 degrees, which is counter-clockwise.
        RotateAnimation rAnim = new RotateAnimation(360.0F, 0.0F, 1,
        (float) 0.5, 1, (float) 0.5);
        rAnim.setDuration(800L);
        // A repeat count of -1 means infinite, and the linear interpolator keeps the speed even,
        // so each turn takes 800 ms for as long as the image is shown.
        rAnim.setRepeatCount(-1);
        rAnim.setInterpolator(new LinearInterpolator());

        img.setDrawingCacheEnabled(true);
        img.startAnimation(rAnim);
        loadingLayout.addView(img);

        loadingText = new TextView(activity.getContext());
        loadingText.setGravity(Gravity.CENTER);
        // Reuses the image's wrap-content params, so the text is only as wide as its string.
        loadingText.setLayoutParams(imgPrams);
        loadingText.setText("Loading...");
        loadingLayout.addView(loadingText);
        loadingPopup = new PopupWindow(loadingLayout, LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT);
    }
	 
	 public static void setLoadingText(String text) {
        // The text is applied on the UI thread, so this may be called from a background task.
        activity.runOnUiThread(new SetTextTask(text));
	 }
	 
	 /**
	  * Returns quietly if the popup was never built or is not showing; any exception from dismiss
	  * is swallowed.
	  */
	 public static void dismissLoading() {
        if ((loadingPopup == null) || (!loadingPopup.isShowing())) {
            return;
        }
        try {
            loadingPopup.dismiss();
        } catch (Exception e) {
            return;
        }
    }
}
