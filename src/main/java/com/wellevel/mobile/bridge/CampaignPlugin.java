/*
 * Starts the TalkingData campaign-tracking SDK when the host activity is created, and does nothing
 * in the other lifecycle hooks. The app id is read from the host configuration, under the
 * "talkingData" plugin's "appId" property. Every hook returns true.
 */
package com.wellevel.mobile.bridge;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.solvador.command.MXPBaseActivity;
import com.solvador.configuration.ConfigFactory;
import com.solvador.nativeapi.app.MXPAppContextPluginIF;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class CampaignPlugin implements MXPAppContextPluginIF {
	@Override
	public boolean onApplicationCreate(Application mxApplication) {
		return true;
	}

	@Override
	public boolean onAppCreate(MXPBaseActivity mxActivity, Bundle arg1) {
		Log.e("CampaignPlugin", "onAppCreate start");

		 // The SDK is started again on every onAppCreate call. The app id comes from configuration
		 // rather than code, and whatever getPluginProperty returns is passed on unchecked.
		 TalkingDataAppCpa.init(mxActivity, ConfigFactory.getInstance(mxActivity).getPluginProperty("talkingData", "appId"), "");

		Log.e("CampaignPlugin", "onAppCreate end");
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
	public boolean onAppIntent(MXPBaseActivity mxActivity, Intent arg1) {
		return true;
	}
}
