/*
 * Carries one attribute slice of a command payload, given as a key, a byte offset and a length,
 * which PacketSpec uses to cut hex values out of a cell. The same class also holds static Android
 * view helpers. They convert dp to pixels, parse colours and drawable names, measure text against
 * the screen width, and run an endless horizontal scroll animation on a TextView. The helpers
 * share no state with the slice fields.
 */
package com.wellevel.mxp.module.comm.socket.codec2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

public class FieldSpec {
	
	private String key;
	private int index;
	private int length;
	
	public FieldSpec() {}

	public FieldSpec(String key, int index, int length) {
		this.key = key;
		this.index = index;
		this.length = length;
	}
	
	/**
	 * Multiplies by the display density and rounds; 10 dp at density 2.0 gives 20 px, and 3 dp at
	 * 1.5 gives 4.5, rounded to 5.
	 */
	public static int dpToPx(int dp,Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int px = Math.round(dp * (displayMetrics.density));
        return px;
    }

	/**
	 * Platforms at API level 13 or above fill a Point through getSize; older ones read the display
	 * width directly.
	 */
	@SuppressLint("NewApi")
	private static int getScreenWidth(Context ctx) {
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        if (android.os.Build.VERSION.SDK_INT >= 13){
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
 
        return width;
	}
	
	
	/**
	 * Measuring with both specs at 0 (UNSPECIFIED) yields the text's natural, unconstrained width.
	 */
	private static int measureTextWidth(TextView v) {
		v.measure(0, 0);
		return v.getMeasuredWidth();
	}
	
	/**
	 * Accepts colours with or without a leading '#', so "ff0000" and "#ff0000" parse the same.
	 */
	public static int parseColor(String s) {
		if(!s.startsWith("#")){
			 s = "#"+s;
		 }
		return Color.parseColor(s);
	}
	
	/**
	 * Drops any file extension, so "icon.png" looks up the drawable "icon"; getIdentifier returns
	 * 0 when no such drawable exists.
	 */
	public static int getDrawableId(String i,Context ctx){
		int dotPos = i.lastIndexOf(".");
		if(dotPos != -1)
			i = i.substring(0,dotPos);
		return ctx.getResources().getIdentifier(i, "drawable",
               ctx.getPackageName());
		
	}
	
	public final int getIndex() {
		return index;
	}

	private void setIndex(int index) {
		this.index = index;
	}

	public final String getKey() {
		return key;
	}

	private void setKey(String key) {
		this.key = key;
	}

	public final int getLength() {
		return length;
	}

	private void setLength(int length) {
		this.length = length;
	}
	
	/**
	 * Acts only when the view has an animation. It clears that animation and re-adds the view as
	 * the scroll view's only child.
	 */
	public static void resetScrollAnimation(TextView v, HorizontalScrollView svh){
		if(v == null || v.getAnimation() == null) return;
		v.clearAnimation();
		svh.removeAllViews();
		svh.addView(v);
	}
	
	/**
	 * The "left" animation starts one parent width to the right and ends just past the view's own
	 * width to the left. The "right" animation starts one own width to the left and ends slightly
	 * right of its place. Any other direction starts nothing.
	 */
	public static void startScrollAnimation(TextView v, String animationDirection) {
		int textWidth = measureTextWidth(v);
		Animation a = null;
		if(animationDirection.equals("left")) {
			a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,1.0f, Animation.RELATIVE_TO_SELF,-1.02f,
					Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f);
		}
		else if (animationDirection.equals("right")) {
			a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF,0.02f, 
					Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f);
		} else {
			return;
		}
		// The duration grows with the text, 7 ms per pixel, so 300 px of text scrolls for 2100 ms
		// per pass.
		a.setDuration(7*textWidth);
		a.setRepeatMode(Animation.RESTART);
		a.setRepeatCount(Animation.INFINITE);
		v.startAnimation(a);
	}
	
	/**
	 * True only when the measured natural text width is strictly greater than the screen width.
	 */
	public static boolean isWiderThanScreen(TextView v, Context c){
		int textWidth = measureTextWidth(v);
		int screenWidth;
		Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (android.os.Build.VERSION.SDK_INT >= 13){
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }
		return (screenWidth < textWidth);
	}
	
	/**
	 * Reads comma-separated dp values into four pixel values. A single value fills all four slots,
	 * and fewer than four leave the rest at 0. More than four run past the array and throw, as
	 * does any token that is not an integer.
	 */
	public static int[] parseDimensions(String tokens, Context c){
		int[] res = {0,0,0,0};
		String[] pd = tokens.split(",");
		if(pd.length == 1){
			for(int i=0;i<res.length;i++){
				res[i] = dpToPx(Integer.parseInt(tokens.trim()),c);
			}
		}else{
			for(int i=0;i<pd.length;i++){
				res[i] = dpToPx(Integer.parseInt(pd[i].trim()),c);
			}			
		}		
		return res;
	}
	
	/**
	 * An empty string leaves the view unchanged; otherwise the text is parsed as an integer size
	 * in dp.
	 */
	public static void applyTextSize(View v, Object param){
		String ts = param.toString();
		if(ts.length() > 0){
			if(v instanceof TextView)
				((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_DIP,Integer.parseInt(ts));
		}
	}
	
	/**
	 * The text is first tried as a font asset path. If that throws a RuntimeException, it is used
	 * as a system font family name in the normal style.
	 */
	public static void applyTypeface(View v, Object param, Context c){
		String f = param.toString();
		if(f.length() > 0 && v instanceof TextView){
			Typeface tp = null;
			try {
				tp = Typeface.createFromAsset(c.getAssets(), f);
			} catch (RuntimeException e) {
				tp = Typeface.create(f,Typeface.NORMAL);
			}
			((TextView)v).setTypeface(tp);
		}
	}
}
