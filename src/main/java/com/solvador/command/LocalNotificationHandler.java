package com.solvador.command;

import android.content.Intent;

import com.solvador.MXPApplication;
import com.solvador.log.MxpLogger;

/**
 * Local Notification Handler
 */
final class LocalNotificationHandler implements DelegatorAction {
	private MxpBaseDelegator delegator = null;

	/**
	 * Constructor
	 */
	LocalNotificationHandler(MxpBaseDelegator deleProxy) {
		this.delegator = deleProxy;
	}

	/**
	 * The method of the class to handle the local notification.
	 */
	@Override
	public final void handle(MxpBaseDelegator delegator) {

		Intent intent = this.delegator.mxp.getIntent();

		for (String key : intent.getExtras().keySet()) {

			MxpLogger.system(" !!! Engine : [" + key + " ] ");

			// 로컬 알림 관련 키는 intent 에서 지운다.
			if (key.equals("localNotificationId") || key.equals("image")
					|| key.equals("sound")) {
				intent.removeExtra(key);
				MxpLogger.system(" !!! Engine : delete from intent [ "
						+ key + " ] ");
			}
		}

		MXPApplication.getPluginHandler(this.delegator.mxp)
				.onLocalNotificationNotify(this.delegator.mxp, intent);
	}
}
