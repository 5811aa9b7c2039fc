/*
 * Mirrors the core PluginResult with a local Status enum; each constructor converts the local
 * status to the core one by constant name, then passes the message to the matching core
 * constructor.
 */
package com.solvador.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult extends mobile.tech.core.api.PluginResult {
	
	/**
	 * Constants are converted with the core enum's valueOf on their names, so each must exist
	 * there under exactly the same name, or construction throws IllegalArgumentException.
	 */
	public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }
	
	public PluginResult(PluginResult.Status status) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()));		
	}
	
	public PluginResult(PluginResult.Status status,float message) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
	
	public PluginResult(PluginResult.Status status,int message) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
	
	public PluginResult(PluginResult.Status status,String message) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
	
	public PluginResult(PluginResult.Status status,JSONArray message) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
	
	/**
	 * The type string is accepted but not passed on, giving the same result as the two-argument
	 * JSONArray constructor.
	 */
	public PluginResult(PluginResult.Status status,JSONArray message,String type) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
	
	public PluginResult(PluginResult.Status status,JSONObject message) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
	
	/**
	 * The type string is ignored here too.
	 */
	public PluginResult(PluginResult.Status status,JSONObject message,String type) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
	
	public PluginResult(PluginResult.Status status,boolean message) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
	
	/**
	 * The third string is ignored; this equals the boolean constructor.
	 */
	public PluginResult(PluginResult.Status status,boolean message,String staus) {
		super(mobile.tech.core.api.PluginResult.Status.valueOf(status.toString()),message);
	}
}
