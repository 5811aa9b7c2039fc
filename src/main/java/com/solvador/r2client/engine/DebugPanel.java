/*
 * Builds a single static PopupWindow that serves as a debug panel: a "DEBUG" header with a grey
 * rule, a scrollable column holding refresh and initialize icon buttons, and a logo band at the
 * bottom. show() must be called first, because it stores the activity that showPanelOnUiThread and
 * setPanelVisible use to post runnables to the UI thread; calling either of them earlier
 * dereferences a null activity. popupWindow and activity are static and shared by every caller,
 * and show() rebuilds the view tree only when the activity changes or the popup reference has been
 * cleared. Taps are handed to RefreshTouchListener and InitializeTouchListener, and showing and
 * dimming happen in the posted runnables.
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

public class DebugPanel {
    /**
     * Null until show() builds it. It is set back to null when show() receives a different
     * activity, or when dismiss() throws.
     */
    static PopupWindow popupWindow ;
    /**
     * The activity last passed to show(). It supplies the context for every view and the thread
     * used by runOnUiThread.
     */
    static MXPBaseActivity activity ;

    /**
     * Draws a rounded rectangle with a 12 px corner radius into a new ARGB_8888 bitmap of the same
     * size, then draws src over it with SRC_IN. As a result, src pixels survive only inside the
     * rounded shape and the corners stay transparent. The 0xFF424242 colour matters only for its
     * opaque alpha, because SRC_IN replaces its RGB with the source colours.
     */
    private static Bitmap roundCorners(Bitmap src) {
        Bitmap dst;
        final int w   = src.getWidth();
        final int h   = src.getHeight();
        dst   = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas  c  = new Canvas(dst);
        Paint   p  = new Paint();
        Rect    r0 = new Rect(0, 0, w, h);
        RectF   r1 = new RectF(r0);
        float   rx = 12f, ry = 12f;

        p.setAntiAlias(true);
        // Clearing to alpha 0 is what leaves the corners outside the rounded mask fully
        // transparent after SRC_IN.
        c.drawARGB(0, 0, 0, 0);
        p.setColor(0xFF424242);
        c.drawRoundRect(r1, rx, ry, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(src, r0, r0, p);
        return dst;
    }
    public static PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Relies on activity having been set by show(); before that call this throws a
     * NullPointerException.
     */
    public static void showPanelOnUiThread() {
        activity.runOnUiThread(new ShowPopupRunnable());
    }
    /**
     * Builds the view tree on the first call and whenever a different activity is passed, so the
     * popup always uses the context of the current activity. Nothing is displayed here.
     */
    public static void show(MXPBaseActivity _activity) {
        // This compares references, not equality. The old popup is dismissed before its views are
        // dropped, because those views were built with the previous activity's context.
        if (_activity != activity) {
            dismiss();
            popupWindow = null;
        }
        activity = _activity ;

        if (popupWindow == null) {
            RelativeLayout localRelativeLayout = new RelativeLayout(activity.getContext());
            localRelativeLayout.setBackgroundColor(Color.parseColor("#cccccc"));



            //"Debug Title" panel
            //---------------------------------------------------
            RelativeLayout panel_head = new RelativeLayout(activity.getContext());
            // -1 is MATCH_PARENT, and the height is 100 raw pixels, not dp. Rule 10 is
            // RelativeLayout.ALIGN_PARENT_TOP.
            RelativeLayout.LayoutParams localLayoutParams14 = new RelativeLayout.LayoutParams(-1, (int)(100));
            localLayoutParams14.addRule(10);

            TextView debugTitle = new TextView(activity.getContext());
            debugTitle.setLayoutParams(localLayoutParams14);
            debugTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            debugTitle.setText("DEBUG");
            debugTitle.setTypeface(null, Typeface.BOLD);
            debugTitle.setTextColor(Color.parseColor("#999999"));
            debugTitle.setBackgroundColor(Color.parseColor("#cccccc"));

            RelativeLayout.LayoutParams emphasisLine_hr1 = new RelativeLayout.LayoutParams(-1, -2);
            // debugTitle never gets an id, so getId() returns View.NO_ID and this BELOW rule has
            // no anchor. The 80 px top margin, with 30 px side insets, is what places the 10 px
            // rule.
            emphasisLine_hr1.addRule(RelativeLayout.BELOW, debugTitle.getId());
            emphasisLine_hr1.setMargins(30, 80, 30, 0);

            TextView emphasisLine = new TextView(activity.getContext());
            emphasisLine.setLayoutParams(emphasisLine_hr1);
            emphasisLine.setHeight(10);
            emphasisLine.setBackgroundColor(Color.parseColor("#999999"));

            panel_head.addView(debugTitle);
            panel_head.addView(emphasisLine);



            //"Logo" panel
            //---------------------------------------------------
            RelativeLayout panel_logo = new RelativeLayout(activity.getContext());
            RelativeLayout.LayoutParams panel_logo_param = new RelativeLayout.LayoutParams(-1, (int)(100));
            // The logo band is 100 px tall and is pinned to the bottom of the root layout, in the
            // same way the header is pinned to the top.
            panel_logo_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            ImageView logoImage = new ImageView(activity.getContext());
            logoImage.setImageDrawable(
                    activity.getResources().getDrawable(
                    		FieldSpec.getDrawableId("logo.png", activity.getContext())
                    )
            );
            logoImage.setBackgroundColor(Color.parseColor("#cccccc"));
            panel_logo.addView(logoImage, panel_logo_param);



            //"Content" panel
            //--------------------------------------------------------

            FrameLayout.LayoutParams obj2 = new FrameLayout.LayoutParams(-1, -1);
            ScrollView contentScroll = new ScrollView(activity.getContext());
            // The 100 px top and bottom padding keeps the buttons out from under the 100 px header
            // and the 100 px logo band, which overlap the scroll view inside the root
            // RelativeLayout.
            contentScroll.setPadding(0, 100, 0, 100);
            contentScroll.setLayoutParams(obj2);

            LinearLayout buttonParent = new LinearLayout(activity.getContext());
            LinearLayout.LayoutParams buttonParent_param = new LinearLayout.LayoutParams(-1, -1);

            buttonParent.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            buttonParent.setOrientation(LinearLayout.VERTICAL);
            buttonParent.setLayoutParams(buttonParent_param);
            buttonParent.setFocusableInTouchMode(true);
            buttonParent.setVerticalScrollBarEnabled(true);


            //refresh button
            RelativeLayout refreshButtonParent = new RelativeLayout(activity.getContext());
            // The 50 px bottom padding separates this button group from the next one in the
            // vertical column.
            refreshButtonParent.setPadding(0, 0, 0, 50);

            RelativeLayout.LayoutParams refreshIcon_param = new RelativeLayout.LayoutParams(-2, -2);
            refreshIcon_param.addRule(RelativeLayout.CENTER_HORIZONTAL);

            ImageView refreshIcon = new ImageView(activity.getContext());
            refreshIcon.setImageDrawable(
                    activity.getResources().getDrawable(
                    		FieldSpec.getDrawableId("appbar_refresh_white.png", activity.getContext())
                    )
            );

            refreshIcon.setLayoutParams(refreshIcon_param);
            refreshIcon.setBackgroundColor(Color.parseColor("#999999"));

            // Only the icon receives touches; the "refresh" label under it has no listener.
            refreshIcon.setOnTouchListener(new RefreshTouchListener());

            RelativeLayout.LayoutParams refreshTitle_param = new RelativeLayout.LayoutParams(-1, -2);
            refreshTitle_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            TextView refreshTitle = new TextView(activity.getContext());
            refreshTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            refreshTitle.setLayoutParams(refreshTitle_param);
            refreshTitle.setText("refresh");

            refreshButtonParent.addView(refreshIcon);
            refreshButtonParent.addView(refreshTitle);
            buttonParent.addView(refreshButtonParent);


            //"Initialize" button
            RelativeLayout initButtonParent = new RelativeLayout(activity.getContext());
            initButtonParent.setPadding(0, 0, 0, 50);

            RelativeLayout.LayoutParams initIcon_param = new RelativeLayout.LayoutParams(-2, -2);
            initIcon_param.addRule(RelativeLayout.CENTER_HORIZONTAL);

            ImageView initIcon = new ImageView(activity.getContext());
            initIcon.setImageDrawable(
                    activity.getResources().getDrawable(
                    		FieldSpec.getDrawableId("appbar_initialize_white.png", activity.getContext())
                    )
            );

            initIcon.setLayoutParams(initIcon_param);
            initIcon.setBackgroundColor(Color.parseColor("#999999"));

            // As with refresh, only the icon is touch-sensitive, and the handling is done by
            // InitializeTouchListener.
            initIcon.setOnTouchListener(new InitializeTouchListener());

            RelativeLayout.LayoutParams initTitle_param = new RelativeLayout.LayoutParams(-1, -2);
            initTitle_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            TextView initTitle = new TextView(activity.getContext());
            initTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            initTitle.setLayoutParams(initTitle_param);
            initTitle.setText("initialize");

            initButtonParent.addView(initIcon);
            initButtonParent.addView(initTitle);
            buttonParent.addView(initButtonParent);

            contentScroll.addView(buttonParent);

            // Views added later are drawn on top. The logo band, added last, therefore paints over
            // the bottom of the scroll area.
            localRelativeLayout.addView(panel_head);
            localRelativeLayout.addView(contentScroll);
            localRelativeLayout.addView(panel_logo);

            DisplayMetrics localDisplayMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the width is 100 dp; at a density of 2.0
            // that is 200 px. The height of -1 fills the parent. The window is only created here;
            // it is shown by the runnable posted from showPanelOnUiThread.
            popupWindow = new PopupWindow(localRelativeLayout, (int)TypedValue.applyDimension(1, 100.0F, localDisplayMetrics), -1);
        }
    }

    /**
     * Posts SetWindowDimRunnable(visible) on the UI thread; activity must already be set by show().
     */
    public static void setPanelVisible(boolean visible) {
        activity.runOnUiThread(new SetWindowDimRunnable(visible));
    }

    public static void dismiss() {
        // The try block is the whole body of the if. When dismiss succeeds, the reference is kept
        // so a later show() with the same activity reuses it; only a thrown exception clears it
        // and forces a rebuild.
        if (popupWindow != null)
            try {
                popupWindow.dismiss();
            } catch (Exception localException) {
                popupWindow = null;
            }
    }
}
