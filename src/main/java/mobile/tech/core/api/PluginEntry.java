package mobile.tech.core.api;

import mobile.tech.core.MXPCoreWebView;

/**
 * One service of the registry (res/xml/plugins.xml): its name, its class, and the plugin once made.
 */
public class PluginEntry {

	public String service;
	public String pluginClass;
	/** true: the plugin is made when the registry is loaded, not on its first call. */
	public boolean onload;
	public MXPCorePlugin plugin = null;

	public PluginEntry(String service, String pluginClass, boolean onload) {
		this.service = service;
		this.pluginClass = pluginClass;
		this.onload = onload;
	}

	/**
	 * Makes and initializes the plugin and keeps it in {@link #plugin}. (The plugin manager then
	 * gives a legacy Plugin its context and view through setContext/setView.)
	 *
	 * @return the plugin, or null if the class can't be made
	 */
	public MXPCorePlugin createPlugin(MXPCoreWebView webView, MXPCoreInterface ctx) {
		try {
			MXPCorePlugin p = (MXPCorePlugin) Class.forName(pluginClass).newInstance();
			p.id = service;
			p.initialize(ctx, webView);
			this.plugin = p;
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
