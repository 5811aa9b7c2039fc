package com.solvador.command;

import android.content.Intent;

import com.solvador.MXPApplication;
import com.solvador.log.MxpLogger;

/**
 * Push Message Handler
 */
final class PushMessageHandler implements DelegatorAction {

	private MxpBaseDelegator delegator = null;

	/**
	 * Constructor
	 */
	PushMessageHandler(MxpBaseDelegator deleProxy) {
		this.delegator = deleProxy;
	}

	/**
	 * The method of the class to handle the push notification receiver.
	 */
	@Override
	public final void handle(MxpBaseDelegator delegator) {

		Intent intent = this.delegator.mxp.getIntent();

		for (String key : intent.getExtras().keySet()) {

			MxpLogger.system(" !!! Engine : [" + key + " ] ");

			// 푸시 관련 키는 intent 에서 지운다.
			if (key.equals("IconTitle") || key.equals("Badge")
					|| key.equals("isPush")) {
				intent.removeExtra(key);
				MxpLogger.system(" !!! Engine : delete from intent [ "
						+ key + " ] ");
			}
		}

		MXPApplication.getPluginHandler(this.delegator.mxp)
				.onPushMessageNotify(this.delegator.mxp, intent);
	}
}
