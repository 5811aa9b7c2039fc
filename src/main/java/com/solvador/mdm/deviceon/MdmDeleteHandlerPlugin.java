/*
 * MDM plugin whose delete hook opens the service activity when a delete handler page is configured
 * and otherwise does nothing, returning true in both cases.
 */
package com.solvador.mdm.deviceon;

import android.content.Context;
import android.content.Intent;

import com.solvador.command.MxpBaseProperties;
import com.solvador.command.MxpServiceActivity;
import com.solvador.log.MxpLogger;
import com.solvador.nativeapi.mdm.MXPMDMPlugin;

public final class MdmDeleteHandlerPlugin extends MXPMDMPlugin {

	@Override
	public final boolean onDelete(Context ctx) {
		if(MxpBaseProperties.MDMDeleteHandlerPage != null && MxpBaseProperties.MDMDeleteHandlerPage.length() > 0) {
			MxpLogger.system("called javascript ["+ MxpBaseProperties.MDMDeleteHandlerPage + "]");
			Intent intent = new Intent(ctx, MxpServiceActivity.class);
			// NEW_TASK is required when starting an activity from a context that is not an
			// activity, such as a receiver's. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the screen
			// out of the back stack and the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			ctx.startActivity(intent);
		}
		return true;
	}
}
