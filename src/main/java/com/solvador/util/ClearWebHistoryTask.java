/*
 * Clears the delegator's web history and its view's cache, including disk files; posted after the
 * final unzip.
 */
package com.solvador.util;

final class ClearWebHistoryTask implements Runnable {

	private PatchUnzipCallback owner;
	
	ClearWebHistoryTask(PatchUnzipCallback owner) {
	}
	
	@Override
	public final void run() {
	    ResourcePatchManager.delegator.clearHistory();
	    ResourcePatchManager.delegator.getAppView().clearCache(true);
	}
}
