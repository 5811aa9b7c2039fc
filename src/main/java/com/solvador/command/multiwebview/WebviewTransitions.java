/*
 * Two helpers for webview transitions: a snapshot of the root layout, and a slide animation chosen
 * by direction.
 */
package com.solvador.command.multiwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvador.command.MXPBaseActivity;

public final class WebviewTransitions {
    /**
     * Draws the root layout into an ARGB_8888 bitmap of its current size. The layout must already
     * be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    public static Drawable createRootSnapshot(MXPBaseActivity myActivity) {
        Bitmap image = Bitmap.createBitmap(myActivity.getRootLayout().getWidth(), myActivity.getRootLayout().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        myActivity.getRootLayout().draw(canvas);

        return new BitmapDrawable(myActivity.getResources(), image);
    }
    /**
     * Only "left" and "right" give an animation, with the close flag choosing the out or the in
     * resource, looked up by name under the drawable type. Any other string, including the empty
     * one, returns null, which callers treat as no animation. transDuration is in seconds: 2
     * becomes 2000 ms.
     */
    public static Animation createSlideAnimation(Context context, String transDiv, int transDuration, boolean isClose)
    {
        Animation anim = null;
        if (!"".equals(transDiv)) {
            if ("left".equals(transDiv)) {
                if (isClose)
                    anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("slide_left_out", "drawable", context.getPackageName()));
                else
                    anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("slide_left_in", "drawable", context.getPackageName()));
            }
            else if ("right".equals(transDiv)) {
                if (isClose)
                    anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("slide_right_out", "drawable", context.getPackageName()));
                else {
                    anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("slide_right_in", "drawable", context.getPackageName()));
                }
            }

            if (anim != null)
                anim.setDuration(transDuration * 1000);
        }
        return anim;
    }
}
