/*
 * Writes a profile message, with a newline appended, to the log file when the file-log threshold
 * admits the level of its format.
 */
package com.solvador.log.profile;

import com.solvador.command.MxpBaseProperties;
import com.solvador.log.LogFileHandler;
import com.solvador.log.LogUtil;

import java.io.IOException;

public class ProfileLogFileHandler extends LogFileHandler {

	@Override
	public boolean onLogMessageWrite(String msg, String format) {
		// Lower thresholds admit more: with FileLogLevel 2, a level-3 format is written and a
		// level-1 one is dropped. Write errors are printed, and true is returned either way.
		if(MxpBaseProperties.FileLogLevel <= LogUtil.getLogLevel(format)) {
			try {
				lwrite(msg + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
