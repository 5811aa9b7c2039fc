/*
 * Forwards the activity's create, destroy, foreground, background and new-intent events to the
 * activity's cookie delegator, which each handler gets by casting getMxpBaseDelegator(). On create
 * it builds the root layout: the hybrid layout when UI configuration is on, otherwise the
 * activity's own. It then runs activity setup, splash image, update patch and page load in that
 * order. Cookie sync starts on foreground and stops on background. The create and destroy hooks
 * return false when the launching intent carries the webDialogCall extra.
 */
package com.solvador.command.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.MxpCookieDelegator;
import com.solvador.layout.exception.MXPHybridLayoutException;
import com.solvador.layout.manager.MXPHybridLayoutBridge;
import com.solvador.log.LogUtil;
import com.solvador.log.MxpLogger;
import com.solvador.nativeapi.app.MXPAppContextPlugin;

/**
 * Application life cycle plugin.
 */
public final class AppLifecyclePlugin extends MXPAppContextPlugin {
	
	private String pendingValue;
	
	@Override
	public final boolean onAppCreate(MXPBaseActivity activity, Bundle savedInstanceState) {
		// init R2 
		activity.prepareR2();
		
		// RootLayout Setting
		MxpCookieDelegator delegator = (MxpCookieDelegator)activity.getMxpBaseDelegator();
		// The delegator gets the saved state first; every branch below then gives it a root layout
		// before activity.init() runs.
		delegator.onCreate(savedInstanceState);
		
		if(activity.isUseUIConfiguration()) {
			try {
				// The cast expects a LinearLayout; any other view type throws ClassCastException,
				// which the catch below reports as an unknown error.
				LinearLayout layout = (LinearLayout)MXPHybridLayoutBridge.getInstance().createView(activity);
				if(layout != null) {
					activity.setRootLayout(layout);
					delegator.setRootLayout(layout);
				} else {
					// 3: invalid hybrid layout
					throw new MXPHybridLayoutException(new Exception(), 3);
				}
			} catch(Throwable throwable) {
				if(throwable instanceof MXPHybridLayoutException) {
					MXPHybridLayoutException exception = (MXPHybridLayoutException)throwable;
					// 1: the app does not use a hybrid layout
					if(exception.getErrorCode() == 1) {
						LogUtil.log("MXP", "This app don't use MXP Hybrid Layout [" + exception.getMessage() + "]");
					} else {
						// Every other error code, including the 3 thrown above for a null layout,
						// is reported as an invalid configuration.
						MxpLogger.system("Invalid hybridlayout.xml. check hybridlayout.xml");
					}
				} else {
					MxpLogger.system("Unkown Error Occured. check hybridlayout.xml");
				}
				
				// From here on isUseUIConfiguration() reports false, so the hybrid layout counts
				// as not applied even when creation fails partway.
				activity.setUseUIConfiguration(false);
				
				// Fall back to the activity's own root layout
				delegator.setRootLayout(activity.getRootLayout());
			}
		} else {
			delegator.setRootLayout(activity.getRootLayout());
		}
		
			
		// activity preparations
		activity.init();
		
		// load splash image
		activity.loadSplashImage();
		
		// update patch
		activity.initUpdatePatch();
		
		// load MXP page
		if(!MxpBaseProperties.mamAppUse) {
			activity.loadMXPPage();
		}
		
		// Only the main activity initializes the logger, and only it calls the logger's onDestroy
		// in onAppDestroy.
		if(delegator.isMainActivty()) {
			MxpLogger.getInstance().init(context);
		}
		// Returns false only when an intent exists and has the webDialogCall extra; a null intent
		// gives true.
		return activity.getIntent() == null || !activity.getIntent().hasExtra("webDialogCall");
	}

	@Override
	public final boolean onAppDestroy(MXPBaseActivity activity) {
		MxpCookieDelegator delegator = (MxpCookieDelegator)activity.getMxpBaseDelegator();
		if(delegator.isMainActivty()) {
			MxpLogger.getInstance().onDestroy();
		}
		delegator.onAppDestroy();
		return activity.getIntent() == null || !activity.getIntent().hasExtra("webDialogCall");
	}

	@Override
	public final boolean onAppForeground(MXPBaseActivity activity) {
		MxpCookieDelegator delegator = (MxpCookieDelegator)activity.getMxpBaseDelegator();
		delegator.onAppForeground();
		
		// Restart sync()
		MxpCookieDelegator.startCookieSync();
		return true;
	}

	@Override
	public final boolean onAppBackground(MXPBaseActivity activity) {
		activity.getMxpBaseDelegator();
		// Stop sync()
		MxpCookieDelegator.stopCookieSync();
		return true;
	}

	@Override
	public final boolean onAppIntent(MXPBaseActivity activity, Intent intent) {
		MxpCookieDelegator delegator = (MxpCookieDelegator)activity.getMxpBaseDelegator();
		delegator.onNewIntent(intent);
		return true;
	}
}
