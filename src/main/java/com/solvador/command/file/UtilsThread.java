package com.solvador.command.file;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs one FileUtils.execute call on its own thread. A JSONException ends the thread, and the
 * catch reports it to the callback as an error.
 */
final class UtilsThread extends Thread {
	private FileUtils utils;
	private String methodName;
	private JSONArray args;
	private CallbackContext callback;
	
	UtilsThread(FileUtils utils, String mName, JSONArray args, CallbackContext callback){
		this.utils = utils;
		this.methodName = mName;
		this.args = args;
		this.callback = callback;
	}
	
	@Override
	public final void run(){
		try {
			utils.execute(methodName, args, callback);
		} catch (JSONException e) {
			// JSON errors are reported to the callback
			callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}
	}
}
