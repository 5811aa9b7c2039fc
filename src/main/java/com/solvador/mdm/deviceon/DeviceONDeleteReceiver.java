/*
 * Handles the MDM client's data-clear request. When MDM use is enabled, the application's plugin
 * handler deletes its data first, and then the delete handler runs, which may open the configured
 * delete page. true is returned whether MDM is enabled or not.
 */
package com.solvador.mdm.deviceon;

import android.content.Context;

import com.wellevel.mdm.client.MDMClientDataClearReceiver;
import com.solvador.MXPApplication;
import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;

public class DeviceONDeleteReceiver extends MDMClientDataClearReceiver {

	@Override
	public boolean clearEMSData(Context context) {
		MxpLogger.system("DeviceONDeleteReceiver clearEMSData");
		
		DeleteDataHandler dataHandler = new DeleteDataHandler(context);
		if(MxpBaseProperties.MDMUse) {
			MXPApplication.getPluginHandler(context).onDelete(context);
			dataHandler.invokeDeleteHandler();
		}

		return true;
	}
}
