/*
 * Turns horizontal flings on a view into onSwipeLeft and onSwipeRight calls; subclasses override
 * these, and the base versions do nothing. onTouch forwards every event to a GestureDetector built
 * around the inner SwipeGestureListener. That listener reads the split-layout flags in
 * R2DeviceEngineStatus to decide how far right a left fling has to start.
 */
package com.solvador.r2client.engine;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener
  implements View.OnTouchListener
{
  private Context context;
  private final GestureDetector gestureDetector;

  public SwipeTouchListener(Context context)
  {
    this.context = context;
    this.gestureDetector = new GestureDetector(context, new SwipeGestureListener());
  }

  public void onSwipeLeft()
  {
  }

  public void onSwipeRight()
  {
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Returns the detector's result, which tells the framework whether this event was consumed.
    return this.gestureDetector.onTouchEvent(paramMotionEvent);
  }

  final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
  {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    public final boolean onDown(MotionEvent motionEvent2) {
      return false;
    }
    
    // A right fling counts anywhere; a left fling only when it starts near the right edge
    // of the screen, or of the visible split area.
    @Override
    public final boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float vX, float vY) {
      boolean bool = false;

      DisplayMetrics localDisplayMetrics = SwipeTouchListener.this.context.getApplicationContext().getResources().getDisplayMetrics();
      
      float distX = motionEvent2.getX() - motionEvent1.getX();
      float distY = motionEvent2.getY() - motionEvent1.getY();

      // A fling counts only when it is mostly horizontal and both its distance and its x velocity
      // exceed 100. For example, a move from x 900 to x 700 with dy 30 and vX -500 passes, and
      // takes the left branch.
      if ((Math.abs(distX) > Math.abs(distY)) && (Math.abs(distX) > 100.0F) && (Math.abs(vX) > 100.0F))
      {
        if (distX > 0.0F) {
          onSwipeRight();    
        } else if (R2DeviceEngineStatus.isHybridlayoutSplitExist){
        	if(R2DeviceEngineStatus.isHybridlayoutSplitShowing) {
        		// While the split is showing, the start must lie right of half the width minus 100
        		// px; on a 1080 px screen that means x > 440.
        		if(motionEvent1.getX() > localDisplayMetrics.widthPixels /2 - 100)
	        		onSwipeLeft();
        	} else {
        		if(motionEvent1.getX() > localDisplayMetrics.widthPixels - 100)
	        		onSwipeLeft();
        	}
        } else if(motionEvent1.getX() > localDisplayMetrics.widthPixels - 100){
        	onSwipeLeft();
        }
      }

      // Always false, so the fling is never reported as consumed.
      return bool;
    }
  }
}
