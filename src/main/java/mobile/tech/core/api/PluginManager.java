package mobile.tech.core.api;

import android.content.Intent;
import android.content.res.XmlResourceParser;

import com.wellevel.hangou8prod.R;

import java.util.LinkedHashMap;

import mobile.tech.core.MXPCoreWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * The registry of JavaScript services of one web view and the dispatcher of their calls.
 *
 * The services come from res/xml/plugins.xml
 * (<code>&lt;plugins&gt;&lt;plugin name="Service" value="fq.Class" [onload="true"]/&gt;&lt;/plugins&gt;</code>),
 * read on the first call (not in the constructor, so that a web view subclass can put its own
 * manager in place first) and handed one by one to {@link #addService(PluginEntry)}.
 */
public class PluginManager {

	private final LinkedHashMap<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();
	private final MXPCoreWebView app;
	private final MXPCoreInterface ctx;
	private boolean loaded = false;

	public PluginManager(MXPCoreWebView app, MXPCoreInterface ctx) {
		this.app = app;
		this.ctx = ctx;
	}

	/**
	 * Reads the registry once and makes the plugins marked onload.
	 */
	public synchronized void init() {
		if (loaded) {
			return;
		}
		loaded = true;
		XmlResourceParser xml = ctx.getActivity().getResources().getXml(R.xml.plugins);
		try {
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					addService(new PluginEntry(xml.getAttributeValue(null, "name"),
							xml.getAttributeValue(null, "value"),
							"true".equals(xml.getAttributeValue(null, "onload"))));
				}
				eventType = xml.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			xml.close();
		}
		for (PluginEntry entry : entries.values()) {
			if (entry.onload) {
				getPlugin(entry.service);
			}
		}
	}

	public void addService(String service, String className) {
		addService(new PluginEntry(service, className, false));
	}

	public void addService(PluginEntry entry) {
		synchronized (entries) {
			entries.put(entry.service, entry);
		}
	}

	/**
	 * Drops the plugin objects; each service makes a new one on its next call.
	 */
	public void clearPluginObjects() {
		synchronized (entries) {
			for (PluginEntry entry : entries.values()) {
				entry.plugin = null;
			}
		}
	}

	/**
	 * The service's plugin, made on its first use; null for an unknown service or a class that
	 * can't be made.
	 */
	private MXPCorePlugin getPlugin(String service) {
		PluginEntry entry;
		synchronized (entries) {
			entry = entries.get(service);
		}
		if (entry == null) {
			return null;
		}
		synchronized (entry) {
			MXPCorePlugin plugin = entry.plugin;
			if (plugin == null) {
				plugin = entry.createPlugin(app, ctx);
				// on the plugin the entry returns (a subclass's entry may return a wrapper)
				if (plugin instanceof Plugin) {
					((Plugin) plugin).setContext(ctx);
					((Plugin) plugin).setView(app);
				}
			}
			return plugin;
		}
	}

	/**
	 * A call from the page, asynchronous.
	 */
	public boolean exec(String service, String action, String callbackId, String jsonArgs) {
		return exec(service, action, callbackId, jsonArgs, true);
	}

	/**
	 * Runs one call of the page. The plugin's results reach the page through the web view's
	 * sendPluginResult (loaded on the UI thread). An unknown service answers CLASS_NOT_FOUND_EXCEPTION,
	 * an action the plugin doesn't take INVALID_ACTION, arguments that aren't a JSON array
	 * JSON_EXCEPTION. A legacy {@link Plugin} runs on a new background thread when async is true and
	 * its isSynch(action) is false; every other call runs on the calling thread.
	 *
	 * @return false if the service is unknown or the action not taken
	 */
	public boolean exec(final String service, final String action, final String callbackId, final String jsonArgs, boolean async) {
		init();
		final CallbackContext callbackContext = new CallbackContext(callbackId, app);
		final MXPCorePlugin plugin = getPlugin(service);
		if (plugin == null) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
			return false;
		}
		try {
			if (plugin instanceof Plugin && async && !((Plugin) plugin).isSynch(action)) {
				final JSONArray args = new JSONArray(jsonArgs);
				new Thread(new Runnable() {
					public void run() {
						try {
							plugin.execute(action, args, callbackContext);
						} catch (JSONException e) {
							callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
						}
					}
				}).start();
				return true;
			}
			boolean taken = plugin.execute(action, jsonArgs, callbackContext);
			if (!taken) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			}
			return taken;
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
			return true;
		}
	}

	/**
	 * @return true if a plugin made so far takes the URL
	 */
	public boolean onOverrideUrlLoading(String url) {
		for (MXPCorePlugin plugin : plugins()) {
			if (plugin.onOverrideUrlLoading(url)) {
				return true;
			}
		}
		return false;
	}

	public void onPause(boolean multitasking) {
		for (MXPCorePlugin plugin : plugins()) {
			plugin.onPause(multitasking);
		}
	}

	public void onResume(boolean multitasking) {
		for (MXPCorePlugin plugin : plugins()) {
			plugin.onResume(multitasking);
		}
	}

	public void onNewIntent(Intent intent) {
		for (MXPCorePlugin plugin : plugins()) {
			plugin.onNewIntent(intent);
		}
	}

	public void onReset() {
		for (MXPCorePlugin plugin : plugins()) {
			plugin.onReset();
		}
	}

	public void onDestroy() {
		for (MXPCorePlugin plugin : plugins()) {
			plugin.onDestroy();
		}
	}

	/** The plugins made so far. */
	private java.util.List<MXPCorePlugin> plugins() {
		java.util.ArrayList<MXPCorePlugin> list = new java.util.ArrayList<MXPCorePlugin>();
		synchronized (entries) {
			for (PluginEntry entry : entries.values()) {
				if (entry.plugin != null) {
					list.add(entry.plugin);
				}
			}
		}
		return list;
	}
}
