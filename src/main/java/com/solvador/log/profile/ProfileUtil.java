/*
 * Helpers for profile logging. One unpacks an eight-element JSON array into a profile log call,
 * and the other turns profiling on in the page when an output uses the profile level.
 */
package com.solvador.log.profile;

import android.webkit.WebView;

import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;

import org.json.JSONArray;

public class ProfileUtil {
	public static void processProfile(String logLevel, String message) {
		
		try {
			// The message must be a JSON array with at least eight elements; a parse error, a
			// short array or a logger exception is swallowed and nothing is logged.
			JSONArray json = new JSONArray(message);
			MxpLogger.profile(json.getString(0), json.getString(1),
					json.getString(2), json.getString(3), json.getString(4),
					json.getString(5), json.getString(6), json.getString(7));
		} catch(Exception e) {
			return;
		}
	}
	
	public static final void useProfile(WebView appView) {
		// Profiling is switched on when some output is enabled and some output's level is 6, and
		// these need not be the same output.
		if(MxpBaseProperties.ConsoleLogUse | MxpBaseProperties.FileLogUse | MxpBaseProperties.TransactionLogUse) {
			// level 6 is the profile log level
			if((MxpBaseProperties.ConsoleLogLevel == 6) || (MxpBaseProperties.FileLogLevel == 6) || (MxpBaseProperties.TransactionLogLevel == 6)) {
				// The script's own try/catch keeps the call silent when the page defines no Mxp
				// object.
				appView.loadUrl("javascript:try{Mxp.useProfile=true;}catch(e){}");
			}
		}
	}
}
