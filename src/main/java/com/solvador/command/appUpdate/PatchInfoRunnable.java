package com.solvador.command.appUpdate;

final class PatchInfoRunnable implements Runnable {

	private PatchInfoRequest request;
	private BAppUpdate update;
	
	PatchInfoRunnable(PatchInfoRequest pRequest, BAppUpdate pAppUpdate) {
		this.request = pRequest;
		this.update = pAppUpdate;
	}
	
	@Override
	public final void run() {
		// Reads httpManager when run, so it uses whichever manager the request holds at that
		// moment.
		request.httpManager.executeAsync(update);
	}
}
