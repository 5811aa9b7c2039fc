/*
 * Log plugin that prints each message to the Android log under the shared tag, prefixed with its
 * level in angle brackets, when the level passes the console threshold.
 */
package com.solvador.log;

import android.util.Log;

import com.solvador.command.MxpBaseProperties;
import com.solvador.nativeapi.log.MXPLogPlugin;

public class LogConsoleHandler extends MXPLogPlugin {

	private StringBuffer builder = new StringBuffer();

	@Override
	public boolean onLogMessageWrite(String content, String level) {
		boolean result = true;

		if (LogUtil.getLogLevel(level) != MxpLogger.MXPPROFILE
				&& MxpBaseProperties.ConsoleLogLevel <= LogUtil.getLogLevel(level)) {
			String message = builder.append("<").append(level).append("> ").append(content).toString();
			// Clearing the shared builder keeps the next message from starting with this one's
			// text.
			builder.setLength(0);
			Log.println(android.util.Log.VERBOSE, MxpLogger.TAG, message);
		}
		return result;
	}
}
