/*
 * Contract for native plugins that delete business data with a given Context and report the
 * outcome as a boolean.
 */
package com.solvador.mdm.deviceon;

import android.content.Context;

import com.solvador.nativeapi.MXPNativePluginIF;

public interface DeleteDataIF extends MXPNativePluginIF {
	/**
	 * <p>업무 데이터를 삭제합니다.</p>
	 * */
	boolean onDelete(Context ctx);
}
