/*
 * Plugin that handles the "getVersion" action by logging the JavaScript-side version, passed as
 * the first argument, next to the library version read from a bundled properties file. Other
 * actions, and a successful getVersion, return an OK result with an empty message. A missing first
 * argument yields JSON_EXCEPTION, and any other failure, such as a key absent from the properties
 * file, yields ERROR.
 */
package com.solvador.command;

import android.content.Context;

import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.log.MxpLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 라이브러리 버전 정보를 전달해주는 클래스
 */
public class EngineVersion extends Plugin {
	private static final String libVersionTag = "[EngineLibVersion]";
	private static final String jsVersionTag = "[EngineJsVersion]";
	private Context appContext;
	private EngineVersion engineVersionInstance;
	
	/**
	 * Reads "version" and "time" from a properties resource named after the runtime class, e.g.
	 * "/com/solvador/EngineVersion.properties", and returns them as "version(time)".
	 */
	private String getVersionInfo() {
		Properties prop = new Properties();
		InputStream is = null;
		String version = null;
		String time = null;
		try {
			is = getClass().getResourceAsStream("/com/solvador/" + this.getClass().getSimpleName() + ".properties");
			prop.load(is);
			// If a key is absent, get returns null and toString throws, and execute turns that
			// into an ERROR result.
			version = prop.get("version").toString();
			time = prop.get("time").toString();
		} catch (IOException e) {
		} finally {
			try {
				if(is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If load throws IOException, both values stay null and the returned text is "null(null)".
		return version + "(" + time + ")";
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
	    MxpLogger.system("engine version execute [action = " + action +", args = " + args.toString() + ", callbackId = " + callbackId + "]");
	    PluginResult result = null;
		PluginResult.Status status = PluginResult.Status.OK;
		try {
			if (action.equals("getVersion")) {
				// getString(0) throws JSONException when the array is empty, which is caught below
				// as JSON_EXCEPTION.
				String mJsVersion = args.getString(0);
				String mLibVersion = getVersionInfo();
				MxpLogger.system(jsVersionTag + mJsVersion);
				MxpLogger.system(libVersionTag + mLibVersion);
			}
			result = new PluginResult(status, "");
		} catch (JSONException e) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR);
		}
		return result;
	}
	
	@Override
    public void setContext(MxpActivity ctx) {
        super.setContext(ctx);

        if(engineVersionInstance == null) {
        	engineVersionInstance = new EngineVersion();
        }
    }
}
