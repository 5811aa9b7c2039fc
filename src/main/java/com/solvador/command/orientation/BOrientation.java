/*
 * Plugin entry point that maps orientation actions onto an OrientationController. The fixed
 * actions queue one or more orientation names and then apply them. The auto action queues all four
 * names, and getRotateOrientation reports the display's shape. setContext must run before execute,
 * because the controller is only created there.
 */
package com.solvador.command.orientation;

import android.provider.Settings;

import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.log.MxpLogger;

import org.json.JSONArray;
import org.json.JSONException;

public class BOrientation extends Plugin {

	private OrientationController controller = null;

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		MxpLogger.system("orientation execute [action = " + action + ", args = " + args.toString() + ", callbackId = " + callbackId + "]");
		// ACCELEROMETER_ROTATION defaults to 0 when it is unset. Any value other than 1 skips
		// every action, including getRotateOrientation, and the method returns NO_RESULT.
		if (Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			if (action.equals("fixedOrientationArray")) {
				try {
					JSONArray orientations = args.getJSONArray(0);
					MxpLogger.system(orientations.toString());
					for (int i = 0; i < orientations.length(); i++) {
						controller.requestOrientation(orientations.getString(i));
					}
					// Apply only after all names are queued, because the controller combines them;
					// for example "landscapeleft" plus "landscaperight" becomes sensor landscape.
					controller.applyOrientation();
				} catch (JSONException e) {
					e.printStackTrace();
					return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
				}
			} else if (action.equals("fixedOrientationString")) {
				try {
					controller.requestOrientation(args.getString(0));
					controller.applyOrientation();
				} catch (JSONException e) {
					e.printStackTrace();
					return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
				}
			} else if (action.equals("autoRotateOrientation")) {
				// Queuing all four names sets the controller's full-sensor flag.
				controller.requestOrientation("portraitup");
				controller.requestOrientation("portraitdown");
				controller.requestOrientation("landscapeleft");
				controller.requestOrientation("landscaperight");
				controller.applyOrientation(); 
			} else if (action.equals("getRotateOrientation")) {
				String orientationName = controller.getOrientationName();
				return new PluginResult(PluginResult.Status.OK, orientationName);
			}
		}
		// Reached after successful fixed and auto actions as well as for unknown actions.
		return new PluginResult(PluginResult.Status.NO_RESULT);
	}

	@Override
	public void setContext(MxpActivity mobOSCommandHandler) {
		controller = new OrientationController(mobOSCommandHandler);
		super.setContext(mobOSCommandHandler);
	}
}
