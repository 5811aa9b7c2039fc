/*
 * Answers three MDM status checks asynchronously through the MDM client manager. Each check
 * returns Pending at once and gives the manager a listener holding the activity and callback id.
 * When the manager reports back, the listener calls reportResult, which sends the boolean to the
 * page under that id.
 */
package com.solvador.mdm.deviceon;

import com.wellevel.mdm.client.MDMClientManager;
import com.solvador.api.MxpActivity;
import com.solvador.api.PluginResult;
import com.solvador.command.mdm.MDMChecker;
import com.solvador.command.mdm.MDMReturn;
import com.solvador.log.MxpLogger;

public final class DeviceOnMdmCommand implements MDMChecker {
	
	/**
	 * The status is always OK with the boolean as payload, so the page tells success from failure
	 * by the value. The message is logged only on failure.
	 */
	static void reportResult(MxpActivity activity, boolean result, String msg, String callbackId) {
		if(!result){
			MxpLogger.system(msg);
		}
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
		activity.getAppView().sendPluginResult(pluginResult, callbackId);
	}
	
	@Override
	public final MDMReturn isInstalled2(MxpActivity activity, String callbackId) {
		MDMClientManager.getInstance().isInstalled(activity, new InstalledResultListener(this, activity, callbackId));
		// Pending is returned because the real answer is sent later through callbackId, not in
		// this return value.
		return MDMReturn.Pending;
	}
	
	@Override
	public final MDMReturn hasPermission2(MxpActivity activity, String callbackId) {
		MDMClientManager.getInstance().hasPermission(activity, new PermissionResultListener(this, activity, callbackId));
		return MDMReturn.Pending;
	}
	
	@Override
	public final MDMReturn isSetupCompleted2(MxpActivity activity, String callbackId) {
		MDMClientManager.getInstance().isSetupCompleted(activity, new SetupResultListener(this, activity, callbackId));
		return MDMReturn.Pending;
	}
}
