/*
 * Logs the "push_gubun" extra of the intents that launch or reach the hosting activity, and tells
 * the web page when a later intent carries that extra. The host calls onAppCreate with the
 * launching intent and calls onAppIntent for each new intent delivered to the running activity.
 * Only onAppIntent acts on the value, by running a JavaScript function in the page. Every hook,
 * including those that do nothing, returns true.
 */
package com.wellevel.mobile.bridge;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.app.MXPAppContextPluginIF;

public class AppIntentPlugin implements MXPAppContextPluginIF {
	
	@Override
	public boolean onApplicationCreate(Application mxApplication) {
		return true;
	}

	@Override
	public boolean onAppCreate(MXPBaseActivity mxActivity, Bundle savedInstanceState) {
		// The extra is only logged here; a launch intent that carries it triggers no JavaScript
		// call.
		String push_gubun = mxActivity.getIntent().getStringExtra("push_gubun");
		if(push_gubun != null) {
			Log.d ("onAppIntent", "### onAppIntent ### push_gubun = " + push_gubun);      
		}else {
			Log.d ("onAppIntent", "### onAppIntent ### empty parameter ###");
		}
		return true;
	}

	@Override
	public boolean onAppDestroy(MXPBaseActivity mxActivity) {
		return true;
	}

	@Override
	public boolean onAppForeground(MXPBaseActivity mxActivity) {
		return true;
	}

	@Override
	public boolean onAppBackground(MXPBaseActivity mxActivity) {
		return true;
	}

	@Override
	public boolean onAppOrientationChange(MXPBaseActivity mxActivity, Configuration arg1) {
		return true;
	}

	@Override
	public boolean onConfigurationChange(Application mxApplication, Configuration arg1) {
		return true;
	}

	@Override
	public boolean onMemoryLow(Application mxApplication) {
		return true;
	}

	@Override
	public boolean onActivityResult(MXPBaseActivity mxActivity, int arg1, int arg2, Intent arg3) {
		return true;
	}

	@Override
	public boolean onAppIntent(MXPBaseActivity mxActivity, Intent mxIntent) {
		String gubun = mxIntent.getStringExtra("push_gubun");
		if(gubun != null) {			
			Log.d("onAppIntent", "### onAppIntent ### push_gubun = " + gubun);
			// Only intents carrying "push_gubun" run getIntentParamNewIntent() in the page.
			// Intents without it are logged and otherwise ignored.
			mxActivity.sendJavascript("getIntentParamNewIntent()");
		}else {
			String push_gubun = null;
			Log.d("onAppIntent", "### onAppIntent ### push_gubun = " + push_gubun);
		}
		return true;
	}
}
