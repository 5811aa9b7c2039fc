package com.solvador.command;

import com.wellevel.mxp.module.comm.callback.ErrorCallback;

/**
 * Callback that uses the resource update progress.
 */
final class ResourceUpdateListener implements ErrorCallback {

	final ResourceUpdateThread owner;

	ResourceUpdateListener(ResourceUpdateThread owner) {
		this.owner = owner;
	}

	/**
	 * Callback for extraction process. Used to update the progress dialog.
	 * 
	 * @param done
	 * @param totalCnt
	 * @param message
	 */
	@Override
	public final void onFailure(int done, int totalCnt, String message) {
		owner.delegator.mxp
				.runOnUiThread(new ProgressUpdateRunnable(this, done, totalCnt));
		// 모든 파일이 처리되었으면 메인 페이지를 실행한다
		if (done >= totalCnt) {
			if (owner.delegator.progress != null)
				owner.delegator.progress.dismiss();

			owner.delegator.setResourceUpdateAppVersion();

			owner.delegator.runMainPage();
		}
	}
}
