/*
 * Adds an "audioRecord" device-policy gate in front of the media audio handler, applied only to
 * the start and stop recording actions; every other action goes straight to the base handler. For
 * gated actions, execute() refreshes a DevicePolicyChecker and then runs the call, rejects it with
 * a devicepolicy fail event and an ERROR result, or queues it and returns an open NO_RESULT while
 * the prompt is pending. onClick() settles the whole queue at once, replaying the calls on
 * approval and sending errors otherwise. setContext has to come before execute, because the stored
 * activity feeds both the checker and the JavaScript events.
 */
package com.solvador.command.devicePolicy.audio;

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

public class AudioHandler extends com.solvador.command.media.AudioHandler implements DialogInterface.OnClickListener {

	private String actionName;
	/**
	 * Set when the first call of a batch registers this listener and cleared by a positive or
	 * negative click, so later calls in the same batch only join the queue.
	 */
	private boolean dialogShown = false;
	/**
	 * pendingMethods, pendingArgs and pendingCallbacks are kept in step, with one entry per
	 * waiting call at the same index.
	 */
	private ArrayList pendingMethods = new ArrayList();
	private ArrayList pendingArgs = new ArrayList();
	private ArrayList pendingCallbacks = new ArrayList();
	private DevicePolicyChecker policyChecker = null;
	private Context activityContext = null;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// Rebuilt on each execute, even for ungated actions; onClick uses whichever checker the
		// latest call left here.
		policyChecker = new DevicePolicyChecker(activityContext);
		PluginResult plugRes = null;
		// Only these two action names are checked against the policy. For example,
		// stopRecordingAudio with no audioRecord policy still runs through super in the inner
		// else.
		if (action.equals("startRecordingAudio") || action.equals("stopRecordingAudio")) {
			policyChecker.refresh();
			if (policyChecker.hasPolicy("audioRecord")) {
				// Under a restricted or pending policy, an unapproved call is queued for the
				// prompt; otherwise an unapproved call is refused at once.
				if (policyChecker.isRestricted("audioRecord")) {
					if (policyChecker.isAllowed("audioRecord")) {
						plugRes = super.execute(action, args, callbackId); //directly call super's method
					} else {
						// keep the callback open until onClick() resolves the policy
						// Only a call that waits for the prompt is queued; onClick() answers it.
						pendingMethods.add(action);
						pendingArgs.add(args);
						pendingCallbacks.add(callbackId);
						if (!dialogShown) {
							policyChecker.register("audioRecord", this);
							dialogShown = true;
						}
						// The open NO_RESULT keeps the callback alive so onClick can later answer
						// it with success or error.
						plugRes = new PluginResult(PluginResult.Status.NO_RESULT);
						plugRes.setKeepCallback(true);
					}
				} else {
					if (policyChecker.isPending("audioRecord")) {
						if (policyChecker.isAllowed("audioRecord")) {
							plugRes = super.execute(action, args, callbackId); //directly call super's method
						} else {
							// keep the callback open until onClick() resolves the policy
							// Only a call that waits for the prompt is queued; onClick() answers it.
							pendingMethods.add(action);
							pendingArgs.add(args);
							pendingCallbacks.add(callbackId);
							if (!dialogShown) {
								policyChecker.register("audioRecord", this);
								dialogShown = true;
							}
							plugRes = new PluginResult(PluginResult.Status.NO_RESULT);
							plugRes.setKeepCallback(true);
						}
					} else {
						if (policyChecker.isAllowed("audioRecord")) {
							plugRes = super.execute(action, args, callbackId); //directly call super's method
						} else {
							// Refusal without a prompt: the page gets a devicepolicy fail event
							// and the caller gets the policy error JSON as an ERROR result.
							JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "audioRecord");
							((MxpActivity)activityContext).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");

							JSONObject output = PolicyEventJson.getJsonErrorMsg();
							plugRes = new PluginResult(PluginResult.Status.ERROR, output);
						}
					}
				}
			} else {
				plugRes = super.execute(action, args, callbackId); //directly call super's method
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
            // Approval still depends on resolvePolicy returning true; if it returns false, every
            // queued call is answered with an error.
            if (policyChecker.resolvePolicy("audioRecord", true)) {
            	JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventSuccess, "audioRecord");
				((MxpActivity)activityContext).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");

                for (int i = 0; i < pendingMethods.size(); i++) {
                    // Replays the queued call through the base handler and closes its callback
                    // with keepCallback false, which answers the earlier NO_RESULT.
                    PluginResult result = super.execute((String) pendingMethods.get(i), (JSONArray) pendingArgs.get(i), (String) pendingCallbacks.get(i));
                    result.setKeepCallback(false);
                    success(result, (String) pendingCallbacks.get(i));
                }
            } else {
            	JSONObject output = PolicyEventJson.getJsonErrorMsg();
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, output);
                result.setKeepCallback(false);
            	JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "audioRecord");
                // One fail event is sent before each queued error, so the number of events equals
                // the number of waiting calls.
                for (int i = 0; i < pendingMethods.size(); i++) {
    				((MxpActivity)activityContext).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");
                	error(result, (String) pendingCallbacks.get(i));
                }
            }
			dialogShown = false;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            //eventFail
            dialog.dismiss();
            // The resolvePolicy outcome is not consulted; the negative button refuses every queued
            // call.
            policyChecker.resolvePolicy("audioRecord", false);
        	JSONObject output = PolicyEventJson.getJsonErrorMsg();
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, output);
            result.setKeepCallback(false);
            
            JSONObject description = PolicyEventJson.makeSendJson(DevicePolicyUtil.Policy.eventFail, "audioRecord");
            for (int i = 0; i < pendingMethods.size(); i++) {
				((MxpActivity)activityContext).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + description.toString() + ", false);");
            	error(result, (String) pendingCallbacks.get(i));
            }
			dialogShown = false;
        }
        // Runs for every button value, while dialogShown is reset only in the positive and
        // negative branches.
        pendingMethods.clear();
        pendingArgs.clear();
        pendingCallbacks.clear();
    }
	
	@Override
	public void setContext(MxpActivity core) {
		// Stored before being passed to the base class, so execute and onClick have the activity
		// both as a Context and as an MxpActivity.
		activityContext = core;
		super.setContext(core);
	}
}
