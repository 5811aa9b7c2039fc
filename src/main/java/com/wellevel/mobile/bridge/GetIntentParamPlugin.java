/*
 * Hands the "push_gubun" and "key_url" extras of the activity's current intent back to JavaScript.
 * These are the extras MyReceiver puts on the launch intent of a tapped push notification. When
 * both are present the result is OK, otherwise it is ERROR.
 */
package com.wellevel.mobile.bridge;

import android.util.Log;

import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIntentParamPlugin extends Plugin{

	private static final String TAG = "GetIntentParam";


	/**
	 *
	 * @param action        The action to execute.
	 * @param data          The exec() arguments.
	 * @param callbackId    The callback id used when calling back into JavaScript.
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		Log.d (TAG, "execute() ");

		// Reads the activity's current intent; the action and arguments of the call are not used.
		String push_gubun = ctx.getIntent().getStringExtra("push_gubun");
		String key_url = ctx.getIntent().getStringExtra("key_url");

		try {
			// Both extras are required; if either is absent the result is a bare ERROR with no
			// message.
			if (push_gubun != null && key_url != null)
			{
				Log.d (TAG, "push_gubun =  " + push_gubun.toString());
				Log.d (TAG, "key_url =  " + key_url.toString());

				JSONArray rData = new JSONArray();
				JSONObject hData = new JSONObject();
				hData.put("push_gubun", push_gubun);
				hData.put("key_url", key_url);
				Log.d (TAG, "hData =  " + hData.toString());
				// The object goes into the array as a JSON string, not as an object. The result
				// therefore looks like ["{\"push_gubun\":\"5\",\"key_url\":\"...\"}"], and the
				// page must parse element 0.
				rData.put(hData.toString());
				result = new PluginResult(PluginResult.Status.OK, rData);
			}
			else {
				result = new PluginResult(PluginResult.Status.ERROR);
			}

		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR);
		}

		return result;
	}
}
