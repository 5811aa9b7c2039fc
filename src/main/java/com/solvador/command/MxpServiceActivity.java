/*
 * Device-management activity, which isMDMActivity detects so that the delete handler page loads;
 * it clears the main-activity flag and queues a delete-completion action before the base onCreate
 * runs.
 */
package com.solvador.command;

import android.os.Bundle;

import com.solvador.log.MxpLogger;
import com.solvador.mdm.deviceon.DeleteCompletionCallback;

public class MxpServiceActivity extends MXPBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		MxpLogger.system("start MxpServiceActivity");

		setMainActivity(false);
		getMxpBaseDelegator().addDynamicJavaScript(new DeleteCompletionCallback());
		super.onCreate(savedInstanceState);
	}
}
