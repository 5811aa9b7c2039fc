/*
 * Lets JavaScript launch an activity by scheme, or ask whether a scheme can be handled, with both
 * going through AppIntentLauncher and the plugin's ctx. "start" reads a JSON object at data[0]
 * that has a required "scheme", an optional "data" and an optional "extra" string array. "query"
 * builds an intent from the scheme string at data[0] and returns OK together with a boolean saying
 * whether it resolves. Errors are returned as a status plus the exception message.
 */
package com.solvador.command.appintent.bridge;

import android.content.Intent;

import com.wellevel.mxp.module.comm.socket.message.AppIntentLauncher;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BAppIntent extends Plugin {

	private void startIntent(String scheme, HashMap data, ArrayList extra) throws Exception {
		AppIntentLauncher.launchActivity(ctx, scheme, data, extra);
	}

	private boolean canHandleIntent(Intent intent) {
		return AppIntentLauncher.isIntentResolvable(ctx, intent);
	}



	@Override
	public PluginResult execute(String action, JSONArray data, String callbackID) {
		PluginResult r = null;
		
		try {
			
			if (action.equals("start")) {
				
				// parameter 파싱 
				JSONObject arguments = data.getJSONObject(0);
				String scheme = arguments.getString("scheme");
				HashMap map = new HashMap();
				if (arguments.has("data")) {					
					// "data" is read as a string and parsed again, so callers must send a
					// JSON-encoded string rather than a nested object. Each value is taken with
					// getString.
					String dataJson = arguments.getString("data");
					JSONObject keyvalue = new JSONObject(dataJson);
				
					Iterator iter = keyvalue.keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						String v = keyvalue.getString(key);
						map.put(key, v);
					}
				}
				
				ArrayList extra = new ArrayList();
				if (arguments.has("extra")) {
					JSONArray extraParams = arguments.getJSONArray("extra");					
					for (int i=0; i < extraParams.length(); i++) {
						extra.add(extraParams.getString(i));
					}
				}

				// start intent : javascript -> native bridge
				startIntent(scheme, map, extra);
				r = new PluginResult(Status.OK);

			} else if (action.equals("query")) {
				Intent intent = AppIntentLauncher.createSchemeIntent(data.getString(0));
				boolean canHandle = canHandleIntent(intent);
				r = new PluginResult(Status.OK, canHandle);
			} else {

				r = new PluginResult(Status.INVALID_ACTION, action + " is not found.");
			
			} // end of : else if

			
		} catch (JSONException e) {
			// This catch must stay above the Exception catch, because JSONException is a subclass
			// and Java rejects a handler that can never be reached.
			r = new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
		} catch (Exception e) {
			r = new PluginResult(Status.ERROR, e.getMessage());
		}
		
		return r;
	}

	
}
