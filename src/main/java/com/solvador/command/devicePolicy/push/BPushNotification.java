package com.solvador.command.devicePolicy.push;

import android.content.Context;
import android.content.DialogInterface;

import com.wellevel.mxp.module.comm.socket.util.JsonResults;
import com.solvador.api.MxpActivity;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;
import com.solvador.command.devicePolicy.DevicePolicyUtil.Policy;
import com.solvador.devicePolicy.DevicePolicyChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the base push plugin so that every call first passes the "push" device policy check. It
 * also handles the clicks on the access dialog.
 */
public class BPushNotification extends com.solvador.command.push.BPushNotification implements DialogInterface.OnClickListener {

    /**
     * At most one access request is open at a time. Calls that arrive while it is open are only
     * queued and answered later from onClick.
     */
    private boolean dialogShowing = false;
    private String pendingMessage;

    /**
     * These three lists run in parallel: index i of each holds the action, arguments and callback
     * id of one queued call. They are appended and cleared together.
     */
    private ArrayList pendingActions = new ArrayList();
    private ArrayList pendingArguments = new ArrayList();
    private ArrayList pendingCallbackIds = new ArrayList();

    private DevicePolicyChecker policyHelper = null;
    private Context activity = null;

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        policyHelper = new DevicePolicyChecker(this.activity);
       // Every call is queued, including calls that run at once below. The queue is emptied only
       // in onClick.
       pendingActions.add(action);
       pendingArguments.add(args);
       pendingCallbackIds.add(callbackId);
        
        DevicePolicyChecker.reset();
        PluginResult result = null;
        if (policyHelper.isEnforced("push")) {
            if (policyHelper.isRequestable("push")) {
                if (policyHelper.isGranted("push")) {
                    result =super.execute(action, args, callbackId);
                } else {
                    if (!dialogShowing) {
                        policyHelper.requestAccess("push", this);
                        dialogShowing = true;
                    }
                    // NO_RESULT with keepCallback holds the JavaScript callback open, so onClick
                    // can answer it once the user responds.
                    result = new PluginResult(Status.NO_RESULT);
                    result.setKeepCallback(true);
                }
            } else if (policyHelper.isDenied("push")) {
                if (policyHelper.isGranted("push")) {
                    result =super.execute(action, args, callbackId);
                } else {
                    if (!dialogShowing) {
                        policyHelper.requestAccess("push", this);
                        dialogShowing = true;
                    }
                    result = new PluginResult(Status.NO_RESULT);
                    result.setKeepCallback(true);
                }
            } else {
                if (policyHelper.isGranted("push")) {
                    result =super.execute(action, args, callbackId);
                } else {
                    // If the policy is neither requestable nor denied, and not granted, the call
                    // fails at once. No dialog is shown; the page gets a devicepolicy failure
                    // event and the call gets an error result.
                    JSONObject data = JsonResults.createPolicyEvent(Policy.eventFail, "push");
                    ((MxpActivity) this.activity).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + data.toString() + ", false);");
                    JSONObject json = JsonResults.createErrorResult();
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
        if (type == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            PluginResult result;

            // When applyResult reports success, each queued call is replayed through the base
            // plugin in arrival order, and its callback is closed.
            if (policyHelper.applyResult("push", true)) {
                    JSONObject data = JsonResults.createPolicyEvent(Policy.eventSuccess, "push");
                    ((MxpActivity) this.activity).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + data.toString() + ", false);");
                for (int i = 0; i < pendingActions.size(); i++) {
                    result =super.execute((String) pendingActions.get(i), (JSONArray) pendingArguments.get(i), (String) pendingCallbackIds.get(i));
                    result.setKeepCallback(false);
                    success(result, (String) pendingCallbackIds.get(i));
                }
            } else {
                 JSONObject json = JsonResults.createErrorResult();
                 result = new PluginResult(Status.ERROR, json);
                 result.setKeepCallback(false);
                    JSONObject data = JsonResults.createPolicyEvent(Policy.eventFail, "push");
                    // One failure event is fired per queued call, and every callback receives the
                    // same error result.
                    for (int i = 0; i < pendingActions.size(); i++) {
                            ((MxpActivity) this.activity).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + data.toString() + ", false);");
                        error(result, (String) pendingCallbackIds.get(i));
                    }
            }
            dialogShowing = false;

        } else if (type == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
            // The return value of applyResult is ignored here; every queued call fails after a
            // negative click.
            policyHelper.applyResult("push", false);
             JSONObject json = JsonResults.createErrorResult();
             PluginResult result = new PluginResult(Status.ERROR, json);
             result.setKeepCallback(false);
             JSONObject data = JsonResults.createPolicyEvent(Policy.eventFail, "push");
            for (int i = 0; i < pendingActions.size(); i++) {
                            ((MxpActivity) this.activity).sendJavascript("Mxp.fireMessageEvent('devicepolicy', " + data.toString() + ", false);");
                error(result, (String) pendingCallbackIds.get(i));
            }
            dialogShowing = false;
        }

        // The queue is cleared after any click, so each queued call is answered at most once.
        pendingActions.clear();
        pendingArguments.clear();
        pendingCallbackIds.clear();
    }

    @Override
    public void setContext(MxpActivity mxp) {
        // This must run before execute, which builds the checker from this context and casts it to
        // MxpActivity to send events.
        this.activity = mxp;
        super.setContext(mxp);
    }
}
