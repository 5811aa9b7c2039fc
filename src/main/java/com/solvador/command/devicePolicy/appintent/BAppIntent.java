/*
 * Gates every app-intent call behind the "appIntent" device policy before handing it to the base
 * bridge. execute() refreshes a DevicePolicyChecker and then does one of three things: it runs the
 * call through super.execute, fails it at once with a devicepolicy fail event and an ERROR result,
 * or queues it and returns an open NO_RESULT while the policy prompt is pending. onClick() settles
 * every queued call in one batch: on approval it replays each through super.execute and reports
 * success, otherwise it sends each callback an error. setContext must run first, because both
 * methods use the stored activity to build the checker and send JavaScript.
 */
package com.solvador.command.devicePolicy.appintent;

import android.content.Context;
import android.content.DialogInterface;

import com.wellevel.mxp.module.comm.socket.common.PolicyEventJson;
import com.solvador.api.MxpActivity;
import com.solvador.api.PluginResult;
import com.solvador.command.devicePolicy.DevicePolicyUtil;
import com.solvador.devicePolicy.DevicePolicyChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BAppIntent extends com.solvador.command.appintent.bridge.BAppIntent implements DialogInterface.OnClickListener {
	
	private String actionName;
	/**
	 * Stays true from the first queued call until a positive or negative click, so register is
	 * called once per batch however many calls queue up.
	 */
	private boolean dialogShown = false;
	/**
	 * Parallel lists: index i of pendingMethods, pendingArgs and pendingCallbacks together
	 * describe one waiting call, and onClick reads them by that shared index before clearing all
	 * three.
	 */
	private ArrayList pendingMethods = new ArrayList();
	private ArrayList pendingArgs = new ArrayList();
	private ArrayList pendingCallbacks = new ArrayList();
	private DevicePolicyChecker policyChecker = null;
	private Context activityContext = null;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// A fresh checker is made on every call and kept in the field, so onClick resolves the
		// policy on the checker left by the most recent execute.
		policyChecker = new DevicePolicyChecker(activityContext);
		PluginResult plugRes = null;
		
		policyChecker.refresh();
		// Decision order: with no policy the call runs directly. A restricted or pending policy
		// queues the call unless it is already allowed. In any other state an unallowed call fails
		// at once. Example: a policy that is present, not restricted, not pending and not allowed
		// leads to the fail event and an ERROR result.
		if (policyChecker.hasPolicy("appIntent")) {
			if (policyChecker.isRestricted("appIntent")) {
				if (policyChecker.isAllowed("appIntent")) {
					plugRes = super.execute(action, args, callbackId); //directly call super's method
				} else {
					// keep the callback open until onClick() resolves the policy
					// Only a call that waits for the prompt is queued; onClick() answers it.
					pendingMethods.add(action);
					pendingArgs.add(args);
					pendingCallbacks.add(callbackId);
					if (!dialogShown) {
						policyChecker.register("appIntent", this);
						dialogShown = true;
					}
					// NO_RESULT with keepCallback true tells the caller an answer will follow
					// later, through success or error in onClick.
					plugRes = new PluginResult(PluginResult.Status.NO_RESULT);
					plugRes.setKeepCallback(true);
				}
			} else {
				if (policyChecker.isPending("appIntent")) {
					if (policyChecker.isAllowed("appIntent")) {
						plugRes = super.execute(action, args, callbackId); //directly call super's method
					} else {
						// keep the callback open until onClick() resolves the policy
						// Only a call that waits for the prompt is queued; onClick() answers it.
						pendingMethods.add(action);
						pendingArgs.add(args);
						pendingCallbacks.add(callbackId);
						if (!dialogShown) {
							policyChecker.register("appIntent", this);
							dialogShown = true;
						}
						plugRes = new PluginResult(PluginResult.Status.NO_RESULT);
						plugRes.setKeepCallback(true);
					}
				} else {
					if (policyChecker.isAllowed("appIntent")) {
						plugRes = super.execute(action, args, callbackId); //directly call super's method
					} else {
						// Immediate refusal: the page gets a devicepolicy fail event and the call
						// gets the policy error JSON as an ERROR result, without touching the
						// queue.
						JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "appIntent");
						((MxpActivity)activityContext).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");

						JSONObject output = PolicyEventJson.getJsonErrorMsg();
						plugRes = new PluginResult(PluginResult.Status.ERROR, output);
					}
				}
			}
		} else {
			plugRes = super.execute(action, args, callbackId); //directly call super's method
		}
		
		return plugRes;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            // The return value of resolvePolicy, not just the button, picks the branch; if it
            // returns false, the queued calls get errors even though the user approved.
            if (policyChecker.resolvePolicy("appIntent", true)) {
            	JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventSuccess, "appIntent");
				((MxpActivity)activityContext).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");

                for (int i = 0; i < pendingMethods.size(); i++) {
                    // Each replay runs the base action now, and its result is forced final with
                    // keepCallback false, because the earlier NO_RESULT left the callback open.
                    PluginResult result = super.execute((String) pendingMethods.get(i), (JSONArray) pendingArgs.get(i), (String) pendingCallbacks.get(i));
                    result.setKeepCallback(false);
                    success(result, (String) pendingCallbacks.get(i));
                }
            } else {
            	JSONObject output = PolicyEventJson.getJsonErrorMsg();
                // One ERROR result object is shared by all queued callbacks, while the fail event
                // is sent once per queued call, so three waiting calls fire three events.
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, output);
                result.setKeepCallback(false);
            	JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "appIntent");
                for (int i = 0; i < pendingMethods.size(); i++) {
                	error(result, (String) pendingCallbacks.get(i));
    				((MxpActivity)activityContext).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");
                }
            }
			dialogShown = false;

        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            //eventFail
            dialog.dismiss();
            // The resolvePolicy result is ignored here; every queued call is refused regardless.
            policyChecker.resolvePolicy("appIntent", false);
        	JSONObject output = PolicyEventJson.getJsonErrorMsg();
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, output);
            result.setKeepCallback(false);
            
            JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "appIntent");
            for (int i = 0; i < pendingMethods.size(); i++) {
            	error(result, (String) pendingCallbacks.get(i));
				((MxpActivity)activityContext).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");
            }
			dialogShown = false;

        }
        // The queues are emptied for any button value, but dialogShown is reset only by the
        // positive and negative branches.
        pendingMethods.clear();
        pendingArgs.clear();
        pendingCallbacks.clear();
    }
	
	@Override
	public void setContext(MxpActivity core) {
		// Kept here because execute and onClick need the activity both as a Context for the
		// checker and as an MxpActivity for sendJavascript.
		activityContext = core;
		super.setContext(core);
	}
}
