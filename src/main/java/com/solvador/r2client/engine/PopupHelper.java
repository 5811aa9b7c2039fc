/*
 * Holds one side popup window and its activity as static state shared across this package.
 * createPopup must run first, because showPopup, setDimmed and the button listeners use activity
 * without a null check. The popup is a gray panel, 100dp wide and full height, with a title bar, a
 * scrolling column of refresh and initialize buttons, and a bottom logo bar. Showing passes
 * through ShowPopupRunnable and ShowPopupAtLocation, which post onto the app view.
 */
package com.solvador.r2client.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellevel.mxp.module.comm.socket.codec2.FieldSpec;
import com.solvador.command.MXPBaseActivity;

public final class PopupHelper {
	/**
	 * Set by createPopup and read directly by the listeners and runnables of this package; null
	 * until the first createPopup call.
	 */
	static MXPBaseActivity activity;
	/**
	 * Null until createPopup builds it. It is set back to null when the activity changes or a
	 * dismiss throws, which forces a rebuild on the next createPopup.
	 */
	static PopupWindow popupWindow;
	
	private static Bitmap roundBitmap(Bitmap bitmap) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(canvasBitmap);
		final Paint paint = new Paint();
		final Rect windowRect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(windowRect);
		final float roundPx = 12F;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, windowRect, windowRect, paint);

		return canvasBitmap;
	}
	
	/**
	 * Returns null before the first createPopup, which is why callers test for null before calling
	 * isShowing.
	 */
	public static PopupWindow getPopup() {
		return popupWindow;
	}
	
	/**
	 * Hops to the UI thread, where ShowPopupRunnable queues a second runnable through the app
	 * view. If createPopup has not run, that runnable finds no window.
	 */
	public static void showPopup() {
		activity.runOnUiThread(new ShowPopupRunnable());
	}
	
	/**
	 * The window is built on the first call and whenever a different activity is passed, so its
	 * views always use the context of the current activity.
	 */
	public static void createPopup(MXPBaseActivity act) {
		// The old window is dismissed before being dropped, so it does not stay on the previous
		// activity's screen.
		if (act != PopupHelper.activity) {
			dismissPopup();
			popupWindow = null;
		}
		PopupHelper.activity = act;
		
		// A window already built for the same activity is reused as is, so repeated calls such as
		// one per left swipe rebuild nothing.
		if(popupWindow == null) {
			RelativeLayout popupLayout = new RelativeLayout(activity.getContext());
			popupLayout.setBackgroundColor(Color.parseColor("#cccccc"));
			
			RelativeLayout topbar = new RelativeLayout(activity.getContext());
			
			// The title bar is a fixed 100 pixels high. The scroll view's 100-pixel top and bottom
			// padding keeps its buttons clear of this bar and the logo bar.
			RelativeLayout.LayoutParams rtbParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100);
			rtbParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			TextView tvtb = new TextView(activity.getContext());
			tvtb.setLayoutParams(rtbParams);
			tvtb.setGravity(Gravity.CENTER);
			tvtb.setText("DEBUG");
			tvtb.setTypeface(null, Typeface.BOLD);
			tvtb.setTextColor(Color.parseColor("#999999"));
			tvtb.setBackgroundColor(Color.parseColor("#cccccc"));
			
			RelativeLayout.LayoutParams rtbLineParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			rtbLineParams.addRule(RelativeLayout.BELOW, tvtb.getId());
			// The divider is 10 pixels tall, 80 pixels down, and inset 30 pixels on each side.
			rtbLineParams.setMargins(30, 80, 30, 0);
			TextView tvtbline = new TextView(activity.getContext());
			tvtbline.setLayoutParams(rtbLineParams);
			tvtbline.setHeight(10);
			tvtbline.setBackgroundColor(Color.parseColor("#999999"));
			
			topbar.addView(tvtb);
			topbar.addView(tvtbline);
			
			RelativeLayout bottombar = new RelativeLayout(activity.getContext());
			
			RelativeLayout.LayoutParams rbbParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100);
			rbbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ImageView ivbb = new ImageView(activity.getContext());
			ivbb.setImageDrawable(activity.getResources().getDrawable(FieldSpec.getDrawableId("logo.png", activity.getContext())));
			ivbb.setBackgroundColor(Color.parseColor("#cccccc"));
			bottombar.addView(ivbb, rbbParams);
			
			FrameLayout.LayoutParams rscrollparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			ScrollView scrollView = new ScrollView(activity.getContext());
			scrollView.setPadding(0, 100, 0, 100);
			scrollView.setLayoutParams(rscrollparams);
			
			LinearLayout lparams = new LinearLayout(activity.getContext());
			LinearLayout.LayoutParams lparamsViewGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lparams.setGravity(Gravity.CENTER);
			lparams.setOrientation(LinearLayout.VERTICAL);
			lparams.setLayoutParams(lparamsViewGroup);
			// Vertical, centered column inside the scroll view. The refresh block is added before
			// the initialize block, so refresh appears on top.
			lparams.setFocusableInTouchMode(true);
			lparams.setVerticalScrollBarEnabled(true);
			
			RelativeLayout refresh = new RelativeLayout(activity.getContext());
			// The 50-pixel bottom padding separates this block from the next one; the initialize
			// block uses the same value.
			refresh.setPadding(0, 0, 0, 50);
			
			RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			refreshParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			ImageView refreshIV = new ImageView(activity.getContext());
			refreshIV.setImageDrawable(activity.getResources().getDrawable(FieldSpec.getDrawableId("appbar_refresh_white.png", activity.getContext())));
			refreshIV.setLayoutParams(refreshParams);	
			refreshIV.setBackgroundColor(Color.parseColor("#999999"));
			// On release this listener reloads the app view, closes this popup and undims the
			// window.
			refreshIV.setOnTouchListener(new RefreshTouchListener());
			
			RelativeLayout.LayoutParams refreshTitleParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			refreshTitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			TextView refreshTitleTV = new TextView(activity.getContext());
			refreshTitleTV.setGravity(Gravity.CENTER);
			refreshTitleTV.setLayoutParams(refreshTitleParams);
			refreshTitleTV.setText("refresh");	
			
			refresh.addView(refreshIV);
			refresh.addView(refreshTitleTV);
			
			lparams.addView(refresh);
			
			RelativeLayout init = new RelativeLayout(activity.getContext());
			init.setPadding(0, 0, 0, 50);
			
			RelativeLayout.LayoutParams initParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			initParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			ImageView initIV = new ImageView(activity.getContext());
			initIV.setImageDrawable(activity.getResources().getDrawable(FieldSpec.getDrawableId("appbar_initialize_white.png", activity.getContext())));
			initIV.setLayoutParams(initParams);
			initIV.setBackgroundColor(Color.parseColor("#999999"));
			// On release this listener asks for confirmation before any initialization starts.
			initIV.setOnTouchListener(new InitializeTouchListener());
			
			RelativeLayout.LayoutParams initTitleParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			initTitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			TextView initTitleTV = new TextView(activity.getContext());
			initTitleTV.setGravity(Gravity.CENTER);
			initTitleTV.setLayoutParams(initTitleParams);
			initTitleTV.setText("initialize");		
			
			init.addView(initIV);
			init.addView(initTitleTV);
			
			lparams.addView(init);
			
			scrollView.addView(lparams);
			
			// Children added later draw over earlier ones, so the bottom bar is drawn above the
			// scroll view and the title bar.
			popupLayout.addView(topbar);						
			popupLayout.addView(scrollView);
			popupLayout.addView(bottombar);
						
			DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
			// Converts 100 dp to pixels for this display. For example, at a density of 2.0 it
			// yields 200 pixels, keeping the panel the same physical width on any screen.
			int width =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
			
			// Full-height window, placed at the right edge of the app view by ShowPopupAtLocation.
			popupWindow = new PopupWindow(popupLayout, width, LinearLayout.LayoutParams.MATCH_PARENT);
		}
	}
	
	/**
	 * The alpha change is queued on the UI thread through SetWindowDimRunnable: 0.5 when dimmed,
	 * 1.0 otherwise.
	 */
	public static void setDimmed(boolean dimmed) {
		activity.runOnUiThread(new SetWindowDimRunnable(dimmed));
	}
	
	public static void dismissPopup() {
		// A normal dismiss keeps the window for reuse. If dismiss throws, the reference is dropped
		// so the next createPopup builds a new window.
		if(popupWindow != null) {
			try {
				popupWindow.dismiss();
			} catch(Exception e) {
				popupWindow = null;
			}
		}
	}
}
