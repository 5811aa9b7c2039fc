/*
 * Contract for removing this device's push registration and reporting the outcome as a result
 * code.
 */
package com.solvador.c2dm.core;

import android.content.Context;

import com.solvador.c2dm.commons.C2DMConstants;

public interface DeviceUnregisterIF {
	
	public abstract C2DMConstants.C2dmResult unregister(Context context);

}
