/*
 * Holds the activity and callback id of one setup-completion check and forwards the MDM client's
 * answer to DeviceOnMdmCommand.reportResult, which delivers the boolean to the page.
 */
package com.solvador.mdm.deviceon;

import com.wellevel.mdm.client.ResultListener;
import com.solvador.api.MxpActivity;

final class SetupResultListener implements ResultListener {
	private MxpActivity activity;
	private String callbackId;
	private DeviceOnMdmCommand owner;
	
	SetupResultListener(DeviceOnMdmCommand owner, MxpActivity activity, String callbackId) {
		this.owner = owner;
		this.activity = activity;
		this.callbackId = callbackId;
	}
	
	@Override
	public final void setResult(boolean result, String msg) {
		// On a false result, msg is logged before the boolean is sent.
		DeviceOnMdmCommand.reportResult(activity, result, msg, callbackId);
	}
}
