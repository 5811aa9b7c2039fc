/*
 * Gates bridge calls from the web view behind per-plugin configuration before they reach the core
 * plugin manager. Both exec overloads map a known service name to its plugin in the
 * ConfigurationStore. A call is dropped with a debug message when that plugin is absent, or when
 * its "enable" property is anything other than empty or "true". Otherwise the application's plugin
 * handler may intercept it through onBridgeExecute before it falls back to super.exec. Registered
 * entries are wrapped as MXPPluginEntry and kept in a side list, which clearPluginObjects and
 * setCurrentAppView walk.
 */
package com.solvador.api;

import android.webkit.WebView;

import com.solvador.MXPApplication;
import com.solvador.api.MXPWrapperUtil.Error;
import com.solvador.api.MXPWrapperUtil.pluginAction;
import com.solvador.command.MXPBaseActivity;
import com.solvador.configuration.ConfigFactory;
import com.solvador.configuration.ConfigurationStore;
import com.solvador.log.MxpLogger;

import java.util.ArrayList;

import mobile.tech.core.MXPCoreWebView;
import mobile.tech.core.api.MXPCoreInterface;
import mobile.tech.core.api.MXPCorePlugin;
import mobile.tech.core.api.PluginEntry;

public class PluginManager extends mobile.tech.core.api.PluginManager {
	/**
	 * View passed to the plugin handler on every intercepted call; it starts as the constructor's
	 * web view and is replaced by setCurrentAppView.
	 */
	private WebView app;
	/**
	 * The same object as the constructor's interface argument, serving as the configuration
	 * context and, cast again to MXPBaseActivity, as the activity handed to the plugin handler;
	 * constructing with an interface that is not an MxpActivity throws ClassCastException.
	 */
	private MxpActivity ctx;
	/**
	 * Raw list that only addService fills, and only with MXPPluginEntry wrappers, which is what
	 * lets the loops below cast it to ArrayList<MXPPluginEntry>; every registration appends,
	 * including repeated service names.
	 */
	private ArrayList mxpPluginEntryList = new ArrayList();
	
	public PluginManager (MXPCoreWebView app,MXPCoreInterface mxpci) {
		super(app,mxpci);
		this.ctx = (MxpActivity) mxpci;
		this.app = app;
	}
	
	@Override
	public void addService(String serviceType,String className) {
		// Wraps the name pair in a core PluginEntry with its third argument false and routes it
		// through the overload below, so string-registered services are also tracked in
		// mxpPluginEntryList.
		this.addService(new PluginEntry(serviceType,className,false));
	}
	
	@Override
	public void addService(PluginEntry entry) {
		// Wrapping before the super call means the object handed to the core manager is the same
		// one recorded in mxpPluginEntryList.
		MXPPluginEntry mxpEntry = new MXPPluginEntry(entry);
		mxpPluginEntryList.add(mxpEntry);
		super.addService(mxpEntry);
	}
	
	@Override
	public void clearPluginObjects() {
		// The core cleanup runs first, then clear() is called on each tracked wrapper in
		// registration order.
		super.clearPluginObjects();
		for(MXPPluginEntry entry:(ArrayList<MXPPluginEntry>) mxpPluginEntryList) {
			entry.clear();
		}
	}
	
	@Override
	public boolean exec(String service,String action,String callbackId,String jsonArgs) {
		// These defaults mean a service name matching none of the branches below counts as enabled
		// with an empty "enable" property, so it goes straight to dispatch.
		boolean pluginEnabled = true; 
		String tmpProperty = "";
		String Message = "";
		
		// The store is requested from ConfigFactory on every call rather than once at
		// construction.
		ConfigurationStore configStore = ConfigFactory.getInstance(ctx);
		// Each branch matches the service on the enum constant's name but looks the plugin up
		// under its getPluginName(). hasPlugin decides presence, and the "enable" value is trimmed
		// and lowercased so " TRUE " becomes "true". For a matching service, getPluginProperty
		// must return a non-null string because its result is trimmed directly.
		if(service.equals(pluginAction.BAppComm.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BAppComm.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BAppComm.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BAppComm.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BBarcode.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BBarcode.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BBarcode.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BBarcode.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Camera.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Camera.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Camera.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Camera.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Capture.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Capture.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Capture.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Capture.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Contacts.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Contacts.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Contacts.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Contacts.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Geolocation.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Geolocation.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Geolocation.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Geolocation.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BLbs.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BLbs.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BLbs.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BLbs.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Logger.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Logger.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Logger.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Logger.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BDynamicMenu.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BDynamicMenu.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BDynamicMenu.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BDynamicMenu.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Crypto.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Crypto.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Crypto.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Crypto.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BAuthentication.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BAuthentication.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BAuthentication.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BAuthentication.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BLocalNotification.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BLocalNotification.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BLocalNotification.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BLocalNotification.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.LockPlugin.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.LockPlugin.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.LockPlugin.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.LockPlugin.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.SignaturePlugin.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.SignaturePlugin.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.SignaturePlugin.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.SignaturePlugin.getPluginName()+" "+Error.disable.getMessage();
		}
		
	 	// A plugin missing from configuration, or an "enable" value other than empty or "true"
	 	// (for example "false" or "0"), only logs the composed disable message and returns true
	 	// without running any plugin.
	 	if(!pluginEnabled) {
    		MxpLogger.getInstance().debug(Message);
        	return true;
    	} else if("".equals(tmpProperty) || "true".equals(tmpProperty)) {
			// Records a profiling entry with the current time in milliseconds plus the callback
			// id, service, action and JSON arguments before any handler runs.
			MxpLogger.profile("2","Native","Native Engine", String.valueOf(System.currentTimeMillis()), callbackId , service, action , jsonArgs);
	    	// The application plugin handler sees the call first. If onBridgeExecute returns
	    	// false, the call returns true without reaching the core manager; only a true result
	    	// forwards it to super.exec.
	    	if(!MXPApplication.getPluginHandler(ctx).onBridgeExecute((MXPBaseActivity) ctx, app, service, action, callbackId, jsonArgs)) {
	    		return true;
	    	} else {
	    		return super.exec(service, action, callbackId, jsonArgs);
	    	}
    	} else {
    		MxpLogger.getInstance().debug(Message);
        	return true;
    	}
	}
	
	@Override
	public boolean exec(String service,String action,String callbackId,String jsonArgs,boolean async) {
		// Same gating as the four-argument exec, differing only in passing async on to the core
		// manager. A service branch added to one overload but not the other is gated on that path
		// only.
		boolean pluginEnabled = true; 
		String tmpProperty = "";
		String Message = "";
		
		ConfigurationStore configStore = ConfigFactory.getInstance(ctx);
		if(service.equals(pluginAction.BAppComm.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BAppComm.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BAppComm.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BAppComm.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BBarcode.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BBarcode.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BBarcode.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BBarcode.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Camera.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Camera.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Camera.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Camera.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Capture.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Capture.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Capture.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Capture.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Contacts.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Contacts.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Contacts.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Contacts.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Geolocation.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Geolocation.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Geolocation.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Geolocation.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BLbs.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BLbs.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BLbs.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BLbs.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Logger.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Logger.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Logger.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Logger.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BDynamicMenu.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BDynamicMenu.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BDynamicMenu.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BDynamicMenu.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.Crypto.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.Crypto.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.Crypto.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.Crypto.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BAuthentication.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BAuthentication.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BAuthentication.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BAuthentication.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.BLocalNotification.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.BLocalNotification.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.BLocalNotification.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.BLocalNotification.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.LockPlugin.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.LockPlugin.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.LockPlugin.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.LockPlugin.getPluginName()+" "+Error.disable.getMessage();
		} else if(service.equals(pluginAction.SignaturePlugin.name())) {
			pluginEnabled = configStore.hasPlugin(pluginAction.SignaturePlugin.getPluginName());
    		tmpProperty = configStore.getPluginProperty(pluginAction.SignaturePlugin.getPluginName(), "enable").trim().toLowerCase();
    		Message = pluginAction.SignaturePlugin.getPluginName()+" "+Error.disable.getMessage();
		}
		
	 	if(!pluginEnabled) {
    		MxpLogger.getInstance().debug(Message);
        	return true;
    	} else if("".equals(tmpProperty) || "true".equals(tmpProperty)) {
			MxpLogger.profile("2","Native","Native Engine", String.valueOf(System.currentTimeMillis()), callbackId , service, action , jsonArgs);
	    	// The handler receives no async flag; async only matters on the core manager's path,
	    	// reached when the handler returns true.
	    	if(!MXPApplication.getPluginHandler(ctx).onBridgeExecute((MXPBaseActivity)ctx,app,service, action, callbackId, jsonArgs)) {
	    		return true;
	    	} else {
	    		return super.exec(service, action, callbackId, jsonArgs, async);
	    	}
    	} else {
    		MxpLogger.getInstance().debug(Message);
        	return true;
    	}
	}
	
	/**
	 * Swaps the view used for intercepted calls and repoints each already-created plugin at it;
	 * entries whose plugin is still null are skipped here.
	 */
	public void setCurrentAppView(MXPCoreWebView view) {
		app = view;
        for(MXPPluginEntry entry:(ArrayList<MXPPluginEntry>) mxpPluginEntryList) {
            if(entry.plugin != null) {
                // The Plugin check runs first, so an object that is both a Plugin and an
                // MXPCorePlugin gets setView only. A plain MXPCorePlugin has its webView field
                // assigned directly, and plugins of any other type are left unchanged.
                if(entry.plugin instanceof mobile.tech.core.api.Plugin) {
                	((mobile.tech.core.api.Plugin) entry.plugin).setView(view);
                } else if(entry.plugin instanceof MXPCorePlugin) {
                	entry.plugin.webView = view;
                }
            }
        }
	}
}
