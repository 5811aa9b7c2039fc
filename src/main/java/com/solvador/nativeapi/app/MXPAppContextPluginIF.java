/*
 * Declares ten life-cycle hooks: three application-level ones that take the Application and seven
 * activity-level ones that take an MXPBaseActivity. Each hook returns a boolean so the caller can
 * end the chain.
 */
package com.solvador.nativeapi.app;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePluginIF;

/**
 * Application and activity life-cycle hooks. Returning false stops the chain.
 */
public interface MXPAppContextPluginIF extends MXPNativePluginIF {
	public boolean onApplicationCreate(Application application);
	public boolean onConfigurationChange(Application application, Configuration newConfig);
	public boolean onMemoryLow(Application application);
	public boolean onAppCreate(MXPBaseActivity activity, Bundle savedInstanceState);
	public boolean onAppDestroy(MXPBaseActivity activity);
	public boolean onAppForeground(MXPBaseActivity activity);
	public boolean onAppBackground(MXPBaseActivity activity);
	public boolean onAppOrientationChange(MXPBaseActivity activity, Configuration newConfig);
	/**
	 * Passes on the request and result codes together with the intent that carries any result
	 * data.
	 */
	public boolean onActivityResult(MXPBaseActivity activity, int requestCode, int resultCode, Intent intent);
	/**
	 * Receives an intent delivered to the activity.
	 */
	public boolean onAppIntent(MXPBaseActivity activity, Intent intent);
}
