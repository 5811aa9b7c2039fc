/*
 * Pairs a StringCallback with the callback id it should answer; both are stored once at
 * construction and only read afterward.
 */
package com.solvador.command.multiwebview.view;

import com.solvador.command.multiwebview.StringCallback;

public final class CallbackRef
{
	private StringCallback callback = null;
	private String callbackId = null;

	public final StringCallback getCallback() {
		return callback;
	}

	public final String getCallbackId() {
		return callbackId;
	}

	public CallbackRef(StringCallback callback, String callbackId)
	{
		this.callback = callback;
		this.callbackId = callbackId;
	}
}
