/*
 * Delegator action that, once data deletion is done, runs the page's mxp_MDM_Delete_CallBack
 * script through the delegator command.
 */
package com.solvador.mdm.deviceon;

import com.solvador.command.DelegatorAction;
import com.solvador.command.MxpBaseDelegator;

public final class DeleteCompletionCallback implements DelegatorAction {
	/**
	 * <p>데이터 삭제 후 스크립트 콜백 함수를 호출합니다.</p>
	 * */
	@Override
	public final void handle(MxpBaseDelegator command) {
		// The callback gets no arguments, so it tells the page only that deletion finished.
		String javascript = "mxp_MDM_Delete_CallBack()";
		command.sendJavascript(javascript);
	}

}
