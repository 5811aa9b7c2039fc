/*
 * Gates the base push plugin behind the "push" device policy. Each execute builds and refreshes a
 * new DevicePolicyChecker from the stored context, then either forwards the call to the base
 * plugin, fails it at once, or queues it and registers this listener with the checker. Queued
 * calls sit in three parallel lists until onClick handles the user's answer, replaying or failing
 * every queued call before all three lists are cleared. setContext must run first, since the
 * checker and every sendJavascript call use the stored activity, and onClick works with whichever
 * checker the latest execute created.
 */
package com.solvador.command.devicePolicy.push;

import android.content.Context;
import android.content.DialogInterface;

import com.wellevel.mxp.module.comm.socket.common.PolicyEventJson;
import com.solvador.api.MxpActivity;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;
import com.solvador.command.devicePolicy.DevicePolicyUtil.Policy;
import com.solvador.devicePolicy.DevicePolicyChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BPushNotification extends com.solvador.command.push.BPushNotification implements DialogInterface.OnClickListener {

    /**
     * True from the first queued call until a positive or negative click, so later calls queued
     * meanwhile do not register this listener a second time.
     */
    private boolean dialogShowing = false;
    private String pendingMessage;

    /**
     * The three lists are parallel: index i in each belongs to the same call, so they are always
     * added to together and cleared together.
     */
    private ArrayList pendingActions = new ArrayList();
    private ArrayList pendingArguments = new ArrayList();
    private ArrayList pendingCallbackIds = new ArrayList();

    private DevicePolicyChecker policyHelper = null;
    /**
     * Set only by setContext, and cast to MxpActivity whenever JavaScript is sent.
     */
    private Context activity = null;

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        // A new checker per call, refreshed so the policy checks below see current state.
        policyHelper = new DevicePolicyChecker(this.activity);
        policyHelper.refresh();
        PluginResult result = null;
        // With no push policy at all, the call goes straight to the base plugin unchanged.
        if (policyHelper.hasPolicy("push")) {
            if (policyHelper.isRestricted("push")) {
                if (policyHelper.isAllowed("push")) {
                    result =super.execute(action, args, callbackId);
                } else {
                    // Only a call that waits for the answer is queued; onClick answers it.
                    pendingActions.add(action);
                    pendingArguments.add(args);
                    pendingCallbackIds.add(callbackId);
                    if (!dialogShowing) {
                        policyHelper.register("push", this);
                        dialogShowing = true;
                    }
                    // NO_RESULT with keepCallback leaves the caller's callback open, so onClick
                    // can answer it later.
                    result = new PluginResult(Status.NO_RESULT);
                    result.setKeepCallback(true);
                }
            } else if (policyHelper.isPending("push")) {
                if (policyHelper.isAllowed("push")) {
                    result =super.execute(action, args, callbackId);
                } else {
                    // Only a call that waits for the answer is queued; onClick answers it.
                    pendingActions.add(action);
                    pendingArguments.add(args);
                    pendingCallbackIds.add(callbackId);
                    if (!dialogShowing) {
                        policyHelper.register("push", this);
                        dialogShowing = true;
                    }
                    result = new PluginResult(Status.NO_RESULT);
                    result.setKeepCallback(true);
                }
            } else {
                if (policyHelper.isAllowed("push")) {
                    result =super.execute(action, args, callbackId);
                } else {
                    // If the policy is neither restricted nor pending, and not allowed, the call
                    // fails at once. No dialog is shown; the page gets a devicepolicy failure
                    // event and the call gets an error result.
                    JSONObject data = PolicyEventJson.makeSendJson(Policy.eventFail, "push");
                    ((MxpActivity) this.activity).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + data.toString() + ", false);");
                    JSONObject json = PolicyEventJson.getJsonErrorMsg();
                    result = new PluginResult(Status.ERROR, json);
                }
            }
        } else {
            result =  super.execute(action, args, callbackId);
        }
        return result;
    }

    @Override
    public void onClick(DialogInterface dialog, int type) {
        // Only positive and negative clicks resolve the policy, but the queues are cleared below
        // for any button type.
        if (type == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            PluginResult result;

            // When resolvePolicy reports success, each queued call is replayed through the base
            // plugin in arrival order, and its callback is closed.
            if (policyHelper.resolvePolicy("push", true)) {
                    JSONObject data = PolicyEventJson.makeSendJson(Policy.eventSuccess, "push");
                    ((MxpActivity) this.activity).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + data.toString() + ", false);");
                // With two calls queued, one success event fires first, then index 0 and index 1
                // are replayed in order.
                for (int i = 0; i < pendingActions.size(); i++) {
                    result =super.execute((String) pendingActions.get(i), (JSONArray) pendingArguments.get(i), (String) pendingCallbackIds.get(i));
                    // Closing the callback here makes this the final answer to a call that was
                    // earlier left open with NO_RESULT.
                    result.setKeepCallback(false);
                    success(result, (String) pendingCallbackIds.get(i));
                }
            } else {
                 // One error result object is shared by every queued callback, while the failure
                 // event is sent once per queued call, so three queued calls give three events.
                 JSONObject json = PolicyEventJson.getJsonErrorMsg();
                 result = new PluginResult(Status.ERROR, json);
                 result.setKeepCallback(false);
                    JSONObject data = PolicyEventJson.makeSendJson(Policy.eventFail, "push");
                    for (int i = 0; i < pendingActions.size(); i++) {
                            ((MxpActivity) this.activity).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + data.toString() + ", false);");
                        error(result, (String) pendingCallbackIds.get(i));
                    }
            }
            dialogShowing = false;

        } else if (type == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
            // The return value of resolvePolicy is ignored here; every queued call fails after a
            // negative click.
            policyHelper.resolvePolicy("push", false);
             JSONObject json = PolicyEventJson.getJsonErrorMsg();
             PluginResult result = new PluginResult(Status.ERROR, json);
             result.setKeepCallback(false);
             JSONObject data = PolicyEventJson.makeSendJson(Policy.eventFail, "push");
            for (int i = 0; i < pendingActions.size(); i++) {
                            ((MxpActivity) this.activity).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + data.toString() + ", false);");
                error(result, (String) pendingCallbackIds.get(i));
            }
            dialogShowing = false;
        }

        // Runs after every click type, so a later execute starts a fresh batch.
        pendingActions.clear();
        pendingArguments.clear();
        pendingCallbackIds.clear();
    }

    @Override
    public void setContext(MxpActivity mxp) {
        this.activity = mxp;
        super.setContext(mxp);
    }
}
