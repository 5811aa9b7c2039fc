/*
 * Contract for handing on a newly issued device token and reporting the outcome as a result code.
 */
package com.solvador.c2dm.core;

import android.content.Context;

import com.solvador.c2dm.commons.C2DMConstants;

public interface DeviceRegisterIF {

	public abstract C2DMConstants.C2dmResult register(Context context, String deviceToken);

}
