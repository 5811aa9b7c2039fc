/*
 * Starts the owner's httpManager request, read at run time, once requestPatchInfo posts this to
 * the UI thread; PatchCheckCallback receives the reply.
 */
package com.solvador.util;

import com.wellevel.mxp.module.comm.callback.RequestCallback;

final class RequestStarter implements Runnable {
	private ResourcePatchManager owner = null;
	private RequestCallback callback = null;

	RequestStarter(ResourcePatchManager owner, RequestCallback ckCallback) {
		this.owner = owner;
		this.callback = ckCallback;
	}

	@Override
	public final void run() {
		this.owner.httpManager.executeAsync(this.callback);
	}
}
