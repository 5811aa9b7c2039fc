/*
 * Wraps another plugin entry so that plugins it creates are handed out inside a profiling wrapper,
 * which this entry and the delegate then share.
 */
package com.solvador.api;

import mobile.tech.core.MXPCoreWebView;
import mobile.tech.core.api.MXPCoreInterface;
import mobile.tech.core.api.MXPCorePlugin;
import mobile.tech.core.api.PluginEntry;

public class MXPPluginEntry extends PluginEntry {
	
	private PluginEntry entry = null; 
	public MXPPluginEntry(PluginEntry e) {
		super(e.service, e.pluginClass, e.onload);
		this.entry = e;
		this.entry.plugin = e.plugin;
		super.plugin = e.plugin;
	}
	
	/**
	 * Clears only the delegate's plugin; this entry's own plugin field keeps its reference.
	 */
	public void clear(){
		entry.plugin = null;
	}
	
	@Override
	public MXPCorePlugin createPlugin(MXPCoreWebView webView,
			MXPCoreInterface context) {
		MXPCorePlugin plugin = entry.createPlugin(webView, context);
		// A result that is already an MXPWrapperPlugin is not wrapped again. Legacy plugins get
		// MXPWrapperPlugin and other core plugins get MXPWrapperMXPCorePlugin.
		if(plugin!=null && !(plugin instanceof MXPWrapperPlugin) ){
			if(context instanceof MxpActivity && plugin instanceof Plugin ){
				((Plugin)plugin).setMxpLinearLayout(((MxpActivity)context).getRootLayout());
			}
			if(plugin instanceof mobile.tech.core.api.Plugin) {
				entry.plugin = new MXPWrapperPlugin((mobile.tech.core.api.Plugin)plugin);
				super.plugin = entry.plugin;
			}else if(plugin instanceof MXPCorePlugin) {
				entry.plugin = new MXPWrapperMXPCorePlugin(plugin);
				super.plugin = entry.plugin;
			}
		}
		// Returns the delegate's field, not the local result, so unwrapped or null results yield
		// whatever the delegate holds.
		return entry.plugin;
	}
}
