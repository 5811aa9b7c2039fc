/*
 * Static helpers that read optional values from a JSONObject, logging and returning null instead
 * of throwing when the object is null or the key is missing. The interval codes here match the
 * ones LocalNotificationReceiver switches on.
 */
package com.solvador.command.localnotification;

import com.solvador.log.MxpLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalNotificationUtil {

	/**
	 * Codes match the receiver's switch cases: 0 none, 1 to 6 minute through year, 100 ten
	 * seconds.
	 */
	private static int intervalNone = 0;
	private static int intervalMinute = 1;
	private static int intervalHour = 2;
	private static int intervalDay = 3;
	private static int intervalWeek = 4;
	private static int intervalMonth = 5;
	private static int intervalYear = 6;
	private static int intervalSecond = 100;

	public static String getStringOrNull(JSONObject json, String name) {
		String str = null;
		if(json != null){
			try{
				str = json.getString(name);
				// A value whose text is exactly "null" is reported as absent, so callers see the
				// same null as for a missing key.
				if(str.equals("null")){
					MxpLogger.system(name + " is string called 'null'");
					return null;
				}
			}catch(JSONException e){
				MxpLogger.system("Could not get = " + e.getMessage() );
			}
		}
		return str;
	}

	public static JSONObject getJsonObjectOrNull(JSONObject json, String name) {
		JSONObject ob = null;
		if(json != null){
			try{
				ob = json.getJSONObject(name);
				if(ob.equals("null")){
					MxpLogger.system(name + " is string called 'null'");
					return null;
				}
			}catch(JSONException e){
				MxpLogger.system("Could not get = " + e.getMessage() );
			}
		}
		return ob;
	}

	/**
	 * The constant name matches the receiver's intervalType extra key.
	 */
	enum utilKey{
		intervalType
	}
}
