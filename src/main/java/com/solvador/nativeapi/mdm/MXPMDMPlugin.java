/*
 * Delete-data hook whose onDelete does nothing and returns true.
 */
package com.solvador.nativeapi.mdm;

import android.content.Context;

import com.solvador.nativeapi.MXPNativePlugin;

public class MXPMDMPlugin extends MXPNativePlugin implements MXPMDMPluginIF {

	public boolean onDelete(Context context) { return true; }
	
}
