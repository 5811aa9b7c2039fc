package com.solvador.nativeapi;

import android.content.Context;

/**
 * Base of the native plugins: holds the context the handler hands over.
 */
public abstract class MXPNativePlugin implements MXPNativePluginIF {

	protected Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
