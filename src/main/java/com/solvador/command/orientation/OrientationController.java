/*
 * Turns orientation names into an Android requested orientation. requestOrientation sets one flag
 * per name and recomputes the combined flags. applyOrientation then picks the highest-priority
 * flag, sets the activity's orientation, clears every flag and records the outcome in
 * OrientationState, so requests accumulate only until the next apply. Newer ActivityInfo constants
 * are looked up by name through reflection, with fixed landscape, portrait or sensor as fallbacks.
 */
package com.solvador.command.orientation;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;

import com.solvador.api.MxpActivity;
import com.solvador.command.OrientationState;
import com.solvador.log.MxpLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class OrientationController {
	private MxpActivity activity;
	/**
	 * Pending request flags: the last four are set directly from names, and the first four are
	 * derived from them in requestOrientation.
	 */
	private boolean fullSensor = false,
					unspecified = false,
					landscapeSensor = false,
					portraitSensor = false,
					reverseLandscape = false,
					landscape = false, portrait = false,
					reversePortrait = false;
	/**
	 * Static, so every instance shares it; it is written by applyOrientation, setOrientation and
	 * setUnspecifiedOrientation.
	 */
	public static int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;;

	public OrientationController(MxpActivity activity) {
		this.activity = activity;
	}

	/**
	 * Finds a int constant in ActivityInfo based on the string name
	 * 
	 * @param name
	 * @return the int value of the constant or -1 if nothing was found
	 */
	private static int findConstant(String name) {
		int val = -1;

		/*
	     * Look for the constant in the ActivityInfo class
	     */
		Field[] fields = ActivityInfo.class.getDeclaredFields();
		for (Field f : fields) {
			// Only static final fields count, which is why getInt(null) is valid here. A failed
			// read leaves val at -1 and the loop goes on, so a name absent on the running platform
			// yields -1 and the caller falls back.
			if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers()) && f.getName().equals(name)) {
				try {
					val = f.getInt(null);
					break;
				} catch (IllegalArgumentException ignored) {
				} catch (IllegalAccessException ignored) {}
			}
		}
		return val;
	}

	/**
	 * Requests sensor orientation and stores the value the activity reports back.
	 */
	private void setUnspecifiedOrientation() {
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		defaultOrientation = this.activity.getRequestedOrientation();
	}
    
    /**
     * Classifies the display by its pixel size: equal width and height gives "square", a smaller
     * width gives "portrait", and anything else gives "landscape". Example: 1080 by 1920 gives
     * "portrait".
     */
    public final String getOrientationName(){
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        
        int orientation     = display.getOrientation();
        int orientationInt  = this.activity.getResources().getConfiguration().orientation;
        String varOrientation   = null;
        

        if (display.getWidth() == display.getHeight()) {
            Integer varOrienInt = Configuration.ORIENTATION_SQUARE;
            MxpLogger.system("orientation = " + varOrienInt + "  : ORIENTATION_SQUARE");
            varOrientation = "square";
        } else if  (display.getWidth() < display.getHeight()) {
            Integer varOrienInt = Configuration.ORIENTATION_PORTRAIT;
            MxpLogger.system("orientation = " + varOrienInt + "  : ORIENTATION_PORTRAIT");
            varOrientation = "portrait";
        } else {
            Integer varOrienInt = Configuration.ORIENTATION_LANDSCAPE;
            MxpLogger.system("orientation = " + varOrienInt + "  : ORIENTATION_LANDSCAPE");
            varOrientation = "landscape";
        }

        return varOrientation;
    }

    /**
     * The first set flag wins, in this order: fullSensor, unspecified, landscapeSensor,
     * portraitSensor, reverseLandscape, landscape, portrait, reversePortrait. Example:
     * "portraitup" plus "landscaperight" sets no combined flag, so landscape wins. With no flag
     * set, the activity is left untouched.
     */
    public final void applyOrientation() {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		
		if (fullSensor) {
			// Above SDK 8 the named constant is tried first; a -1 result or an older platform
			// falls back to the plain constant.
			if (Build.VERSION.SDK_INT > 8) {
				int val = findConstant("SCREEN_ORIENTATION_FULL_SENSOR");
                if (val != -1){
                    this.activity.setRequestedOrientation(val);
                    orientation = val;
                } else{
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                }
			} else {
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			}
        } else if (unspecified) {
            // unspecified means portrait up plus both landscapes. It maps to SENSOR, and
            // defaultOrientation is refreshed here and again after the chain.
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            defaultOrientation = this.activity.getRequestedOrientation();
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else if (landscapeSensor) {
			if (Build.VERSION.SDK_INT > 8) {
				int val = findConstant("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
				if (val != -1) {
					this.activity.setRequestedOrientation(val);
					orientation = val;
				} else {
					this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			} else {
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		} else if (portraitSensor) {
			if (Build.VERSION.SDK_INT > 8) {
				int val = findConstant("SCREEN_ORIENTATION_SENSOR_PORTRAIT");
				if (val != -1) {
					this.activity.setRequestedOrientation(val);
					orientation = val;
				} else {
					this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			} else {
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else if (reverseLandscape) {
			if (Build.VERSION.SDK_INT > 8) {
				int val = findConstant("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
				if (val != -1) {
					this.activity.setRequestedOrientation(val);
					orientation = val;
				} else {
					this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			} else {
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		} else if (landscape) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (portrait) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (reversePortrait) {
            if (Build.VERSION.SDK_INT > 8) {
				int val = findConstant("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
				if (val != -1) {
					this.activity.setRequestedOrientation(val);
					orientation = val;
				} else {
					this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			} else {
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
        }
		
		// Clearing every flag makes each apply consume its requests, so the next call starts
		// empty.
		fullSensor = false;
		unspecified = false;
		landscapeSensor = false;
		portraitSensor = false;
		reverseLandscape = false;
		landscape = false;
		portrait = false;
		reversePortrait = false;

		// Read back from the activity, so when no flag matched it keeps the activity's previous
		// request.
		defaultOrientation = this.activity.getRequestedOrientation();

        // OrientationState receives the local value, which stays SCREEN_ORIENTATION_UNSPECIFIED
        // when no flag matched.
        OrientationState.setOrientation(orientation);
	}

	/**
	 * Applies an Android constant directly, bypassing the flags and OrientationState; any pending
	 * flags stay queued.
	 */
	public final void setOrientation(int orientation) {
		activity.setRequestedOrientation(orientation);

        defaultOrientation = orientation;
    }

	/**
	 * An unknown name sets no flag, but the combined flags are still recomputed.
	 */
	public final void requestOrientation(final String orientation) {
		if (orientation.equals("landscapeleft") || orientation.equals("left")) {
			reverseLandscape = true;
		} else if (orientation.equals("landscaperight") || orientation.equals("right")) {
			landscape = true;
		} else if (orientation.equals("portraitup")) {
			portrait = true;
		} else if (orientation.equals("portraitdown")) {
			reversePortrait = true;
		}
		// Both landscapes give landscapeSensor, and both portraits give portraitSensor. Portrait
		// up plus landscapeSensor gives unspecified, and landscapeSensor plus portraitSensor gives
		// fullSensor. Example: all four names set every combined flag, and applyOrientation then
		// picks fullSensor.
		landscapeSensor = reverseLandscape & landscape;
		portraitSensor = portrait & reversePortrait;
		unspecified = portrait & landscapeSensor;
		fullSensor = landscapeSensor & portraitSensor;
	}
}
