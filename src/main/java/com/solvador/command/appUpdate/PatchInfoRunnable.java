package com.solvador.command.appUpdate;

import com.wellevel.mxp.module.comm.http.MHttpManager;

final class PatchInfoRunnable implements Runnable {

	private PatchInfoRequest request;
	private BAppUpdate update;
	private final MHttpManager httpManager;
	
	PatchInfoRunnable(PatchInfoRequest pRequest, BAppUpdate pAppUpdate) {
		this.request = pRequest;
		this.update = pAppUpdate;
		this.httpManager = pRequest.httpManager;
	}
	
	@Override
	public final void run() {
		// Uses the manager the request held when this runnable was created.
		httpManager.executeAsync(update);
	}
}
