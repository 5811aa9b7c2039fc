package com.solvador.log.profile;

import android.util.Log;

import com.solvador.command.MxpBaseProperties;
import com.solvador.log.LogConsoleHandler;
import com.solvador.log.LogUtil;
import com.solvador.log.MxpLogger;

/**
 * Console handler used when the console level is PROFILE: PROFILE messages are printed too.
 */
public class ProfileConsoleHandler extends LogConsoleHandler {

	/**
	 * Prints only when the message level is at or above ConsoleLogLevel. Always returns true.
	 */
	@Override
	public boolean onLogMessageWrite(String msg, String level) {
		if (MxpBaseProperties.ConsoleLogLevel <= LogUtil.getLogLevel(level)) {
			Log.println(Log.VERBOSE, MxpLogger.TAG, "<" + level + "> " + msg);
		}
		return true;
	}
}
