/*
 * Starts the owner's httpManager request with the given callback, reading the manager only when
 * run executes; postPatchRequest posts it to the UI thread.
 */
package com.solvador.util;

import com.wellevel.mxp.module.comm.callback.RequestCallback;

final class PostRequestStarter implements Runnable {
	private ResourcePatchManager owner = null;
	private RequestCallback callback = null;

	PostRequestStarter(ResourcePatchManager owner, RequestCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.owner.httpManager.executeAsync(this.callback);
	}
}
