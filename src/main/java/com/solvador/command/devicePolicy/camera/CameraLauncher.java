/*
 * Wraps the core camera launcher with a "camera" device-policy gate on takePicture. execute()
 * reads a mode from args index 2. An async call with no blocking policy runs through the base at
 * once and is left open with NO_RESULT. Otherwise a takePicture call is run, queued for the policy
 * prompt, or refused with a devicepolicy fail event and an ERROR result. Queued calls keep their
 * own CallbackContext, and onClick() either replays them through the base on approval or sends
 * each the policy error. Results travel through sendPluginResult; the boolean return only says
 * whether the action was handled.
 */
package com.solvador.command.devicePolicy.camera;

import android.content.DialogInterface;

import com.wellevel.mxp.module.comm.socket.common.PolicyEventJson;
import com.solvador.command.devicePolicy.DevicePolicyUtil;
import com.solvador.devicePolicy.DevicePolicyChecker;

import java.util.ArrayList;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraLauncher extends mobile.tech.core.CameraLauncher implements DialogInterface.OnClickListener {
	
	private String actionName;
	/**
	 * Set when the first queued call of a batch registers this listener, and cleared at the start
	 * of a positive or negative click.
	 */
	private boolean dialogShown = false;
	/**
	 * Parallel queues indexed together; pendingCallbacks holds CallbackContext objects rather than
	 * callback ids.
	 */
	private ArrayList pendingMethods = new ArrayList();
	private ArrayList pendingArgs = new ArrayList();
	private ArrayList pendingCallbacks = new ArrayList();
	private DevicePolicyChecker policyChecker = null;
	/**
	 * Compared with the integer read from args index 2 to choose the async path.
	 */
	private static final int MODE_ASYNC = 1;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Built from the core's activity on every call; onClick works with the checker stored by
		// the latest execute.
		policyChecker = new DevicePolicyChecker(this.mxpCore.getActivity());
		
		// Index 2 must hold an integer mode (the base's sourceType: 1, CAMERA, takes the async
		// path). JSONArray.getInt throws JSONException if it is missing or not numeric.
		int mode = args.getInt(2);
		
		policyChecker.refresh();
		// Async calls skip the gate when the action is not takePicture, when no camera policy
		// exists, or when the camera is already allowed. Example: mode 1, takePicture, camera
		// policy present and not allowed makes this false, so the call falls to the takePicture
		// branch below.
		if(mode == MODE_ASYNC && (!action.equals("takePicture") || !policyChecker.hasPolicy("camera") || policyChecker.isAllowed("camera"))){
			// The base's boolean result is discarded; the call is reported as handled and its
			// callback is kept open with NO_RESULT.
			super.execute(action, args, callbackContext);
			PluginResult plugRes = new PluginResult(PluginResult.Status.NO_RESULT);
			plugRes.setKeepCallback(true);
			callbackContext.sendPluginResult(plugRes);
			return true;
		}else if (action.equals("takePicture")) {
			if (policyChecker.hasPolicy("camera")) {
				// If the policy is restricted or pending, an unapproved call waits for the prompt;
				// if it is neither, an unapproved call is refused immediately.
				if (policyChecker.isRestricted("camera")) {
					if( policyChecker.isAllowed("camera") ){
						return super.execute(action, args, callbackContext); 
					}else{
						// keep the callback open until onClick() resolves the policy
						// Only a call that waits for the prompt is queued. The CallbackContext itself is
						// stored, so replay and errors in onClick() reach the original caller.
						pendingMethods.add(action);
						pendingArgs.add(args);
						pendingCallbacks.add(callbackContext);
						if( !dialogShown) {
							policyChecker.register("camera", this);
							dialogShown = true;
						}
						PluginResult plugRes = new PluginResult(PluginResult.Status.NO_RESULT);
						plugRes.setKeepCallback(true);
						// The NO_RESULT is sent straight through the CallbackContext, because this
						// signature returns only a boolean.
						callbackContext.sendPluginResult(plugRes);
						return true;
					}
				} else {
					if (policyChecker.isPending("camera")) {
						if (policyChecker.isAllowed("camera")) {
							return super.execute(action, args, callbackContext); 
						} else {
							// keep the callback open until onClick() resolves the policy
							// Only a call that waits for the prompt is queued. The CallbackContext itself is
							// stored, so replay and errors in onClick() reach the original caller.
							pendingMethods.add(action);
							pendingArgs.add(args);
							pendingCallbacks.add(callbackContext);
							if (!dialogShown) {
								policyChecker.register("camera", this);
								dialogShown = true;
							}
							PluginResult plugRes = new PluginResult(PluginResult.Status.NO_RESULT);
							plugRes.setKeepCallback(true);
							callbackContext.sendPluginResult(plugRes);
							return true;
						}
					} else {
						if(policyChecker.isAllowed("camera")) {
							return super.execute(action, args, callbackContext); 
						} else {
							JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "camera");
							// Immediate refusal notifies the page through the web view and answers
							// the caller with the policy error JSON as an ERROR result.
							webView.sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");
							
							JSONObject output = PolicyEventJson.getJsonErrorMsg();
							PluginResult plugRes = new PluginResult(PluginResult.Status.ERROR, output);
							callbackContext.sendPluginResult(plugRes);
							return true;
						}
					}
				}
			} else {
				return super.execute(action, args, callbackContext); 
			}
		}
		
		// Reached for a non-async action other than takePicture.
		return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            // Reset before the policy is resolved, so it is cleared whichever branch below runs.
            dialogShown = false;
            
            if (policyChecker.resolvePolicy("camera", true)) {
            	JSONObject description = null;
				try {
					description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventSuccess, "camera");
					webView.sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");
					
                    // Each queued call is replayed with its own stored CallbackContext, so the
                    // base receives the original caller's context; this method sends no result of
                    // its own here.
                    for (int i = 0; i < pendingMethods.size(); i++) {
                    	super.execute((String) pendingMethods.get(i), (JSONArray) pendingArgs.get(i), (CallbackContext) pendingCallbacks.get(i));
                    }
            	} catch (JSONException e) {
					e.printStackTrace();
				}
            } else {
            	JSONObject output = PolicyEventJson.getJsonErrorMsg();
                // The same ERROR result goes to every queued CallbackContext, each preceded by its
                // own fail event.
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, output);
                result.setKeepCallback(false);
            	JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "camera");
                for (int i = 0; i < pendingMethods.size(); i++) {
    				webView.sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");
    				((CallbackContext) pendingCallbacks.get(i)).sendPluginResult(result);
                }
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            //eventFail
            dialog.dismiss();
            dialogShown = false;
            // The resolvePolicy outcome is ignored; every queued call is refused.
            policyChecker.resolvePolicy("camera", false);
        	JSONObject output = PolicyEventJson.getJsonErrorMsg();
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, output);
            result.setKeepCallback(false);
            
            JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "camera");
            for (int i = 0; i < pendingMethods.size(); i++) {
				webView.sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");
				((CallbackContext) pendingCallbacks.get(i)).sendPluginResult(result);
            }
        }
        // The queues are emptied for any button value, while dialogShown is reset only by the
        // positive and negative branches.
        pendingMethods.clear();
        pendingArgs.clear();
        pendingCallbacks.clear();
    }
}
