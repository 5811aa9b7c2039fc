/*
 * Exposes a MessageLoader to callers by action name. The setter actions configure the resource
 * type, base name, source directory and locale. The getter actions read the current locale or look
 * up messages, singly, with parameters or all at once. The loader is built once in setContext and
 * reused, so settings made by earlier calls shape later lookups. Calls that do not return early
 * answer OK with jsonResult.
 */
package com.wellevel.mxp.module.message.bridge;

import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.file.MessageLoader;
import com.solvador.log.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message extension plugin.
 */
public class BMessage extends Plugin {
	private static final String TAG = "Extension";

	private MessageLoader messageLoader;
	
	private String getLocale() {
		
		return messageLoader.getLocale();
	}
	private String getMessage(String message) {
		
		return messageLoader.getMessage2(message);
	}
	
	private String getMessageWithParams(String message, String[] params) {
		
		return messageLoader.getMessageWithParams2(message, params);
	}
	private Map getAllMessages() {
		
		return messageLoader.getAllMessages();
	}

	private void setResourceType(int type) {
		
		messageLoader.setResourceType(type);
	}
	private void setUserLocale(String locale) {
		
		messageLoader.setLocale(locale);
	}
	/**
	 * The text "null" and the empty string both mean no directory and are passed on as null. The
	 * setDirectory action applies the same mapping.
	 */
	private void setDirectory(String directory, boolean resourceToExternal) {
		String dir;
		if (directory.equals("null") || directory.equals("")) {
			dir = null;
		} else {
			dir = directory;
		}
		messageLoader.setSource(dir, resourceToExternal);
	}
	private void setResourceName(String resourceName) {
		messageLoader.setBaseName(resourceName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		LogUtil.log(TAG, args);

		PluginResult result = null;

		try {
			// The "" default makes every setter action, and any unknown action, answer OK with an
			// empty string.
			String jsonResult = "";
			HashMap mapResult;
			if (action.equals("setResourceType")) {
				// args.getInt(0) throws JSONException when the first argument is missing or not
				// numeric, and the catch block handles it.
				int resourceType = args.getInt(0);
				messageLoader.setResourceType(resourceType);
			} else if (action.equals("setResourceName")) {
				String resourceName = args.getString(0);
				messageLoader.setBaseName(resourceName);

			} else if (action.equals("setDirectory")) {
				String directory = args.getString(0);
				// The second argument is required here, and a missing boolean ends in
				// JSON_EXCEPTION.
				boolean resourceToExternal = args.getBoolean(1);
				String dir;
				if (directory.equals("null") || directory.equals("")) {
					dir = null;
				} else {
					dir = directory;
				}
				messageLoader.setSource(dir, resourceToExternal);
			} else if (action.equals("setUserLocale")) {
				String locale = args.getString(0);
				messageLoader.setLocale(locale);
			} else if (action.equals("getCurrentLocale")) {
				jsonResult = messageLoader.getLocale();
			} else if (action.equals("getMessage")) {
				String key = args.getString(0);
				jsonResult = messageLoader.getMessage2(key);
				// An unknown key returns ERROR with no payload at once, skipping the final log and
				// OK result.
				if (jsonResult == null) {
					result = new PluginResult(PluginResult.Status.ERROR);
					return result;
				}
			} else if (action.equals("getAllMessage")) {

				mapResult = (HashMap) messageLoader.getAllMessages();
				JSONObject mapjson = new JSONObject();
				// A null or empty map answers JSON_EXCEPTION rather than an empty object.
				// Otherwise each value is cast to String and copied under its key.
				if (mapResult != null && mapResult.size() != 0) {
					for (String key : (Set<String>) mapResult.keySet()) {
						mapjson.put(key, ((String) mapResult.get(key)).toString());
					}
					LogUtil.log(TAG, mapjson);
					result = new PluginResult(PluginResult.Status.OK, mapjson);

					return result;

				} else {
					result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
					return result;
				}
			} else if (action.equals("getMessageWithParams")) {
				// Index 0 holds the key and index 1 an array of parameters, copied in order. For
				// example, ["welcome", ["A","5"]] looks up "welcome" with params {"A","5"}.
				JSONArray jsnArry = args.getJSONArray(1);
				String[] sArray = new String[jsnArry.length()];
				for (int i = 0; i < jsnArry.length(); i++) {
					sArray[i] = jsnArry.getString(i);
				}
				String paramKey = args.getString(0);
				jsonResult = messageLoader.getMessageWithParams2(paramKey, sArray);
				if (jsonResult == null) {
					result = new PluginResult(PluginResult.Status.ERROR);
					return result;
				}
			}
			LogUtil.log(TAG, jsonResult);
			result = new PluginResult(PluginResult.Status.OK, jsonResult);
		} catch (JSONException e) {
			LogUtil.log(TAG, e);
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}

		return result;
	}

	@Override
	public boolean isSynch(String action) {
		
		// Every action is reported as synchronous, whatever its name.
		return true;
	}

	@Override
	public void setContext(MxpActivity context) {
		super.setContext(context);

		// The guard keeps the first loader, and the settings applied to it, across repeated
		// setContext calls.
		if (messageLoader == null) {
			messageLoader = new MessageLoader(context);
		}
	}

}
