/*
 * Application subclass that keeps a static reference to itself and owns the native plugin handler.
 * It forwards configuration-change and low-memory events to that handler. onCreate sets up
 * resource patching, base properties and cookie state, then builds the handler before the
 * framework's onCreate and notifies it afterwards.
 */
package com.solvador;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvador.command.MxpBaseProperties;
import com.solvador.nativeapi.MXPNativePluginHandler;
import com.solvador.util.ResourcePatchManager;

public class MXPApplication extends Application {

	private static MXPApplication instance;
	
	private MXPNativePluginHandler pluginHandler;

	public MXPApplication() {
		super();
		// Set in the constructor, so getInstance returns the most recently constructed
		// application, or null before any exists.
		instance = this;
	}

	public static Context getInstance() {
		return instance;
	}
	
	public static MXPNativePluginHandler getPluginHandler(Context ctx) {
		if(ctx instanceof MXPApplication) {
			return ((MXPApplication)ctx).pluginHandler;
		}else {
			// Other contexts resolve through their application context, and that cast throws
			// ClassCastException unless the app's Application is an MXPApplication.
			return ((MXPApplication)ctx.getApplicationContext()).pluginHandler;
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		pluginHandler.onConfigurationChange(this, newConfig);
	}
	
	@Override
	public void onCreate() {
		new ResourcePatchManager(this ,"file");
		new MxpBaseProperties(this) ;
		
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeExpiredCookie();
		
		pluginHandler = new MXPNativePluginHandler(this);
		super.onCreate();
		
		pluginHandler.onApplicationCreate(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		pluginHandler.onMemoryLow(this);
	}
}
