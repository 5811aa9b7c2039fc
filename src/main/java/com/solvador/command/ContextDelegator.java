/*
 * Gives callers a way to send JavaScript to a page and to reach an Android Context.
 */
package com.solvador.command;

import android.content.Context;

public interface ContextDelegator {
	public void sendJavascript(String js);
	public Context getContext();
}
