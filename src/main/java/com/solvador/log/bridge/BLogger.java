/*
 * Exposes logging and log-file operations to script callers as a plugin, with execute dispatching
 * on the action string and reading the first two arguments as tag and message. The file actions
 * build a path under the external-storage file-log directory, fall back to the transaction-log
 * directory when no such file exists there, and reject any path whose canonical form lands outside
 * both directories before passing it to the shared MxpLogger singleton. Branches that return early
 * give OK or ERROR results. The level actions, setLevel, unknown actions and a failed readEntries
 * fall through to a NO_RESULT whose callback is kept.
 */
package com.solvador.log.bridge;

import android.os.Environment;

import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class BLogger extends Plugin {
	/**
	 * Builds a new array holding every element of ary1 followed by every element of ary2, leaving
	 * both inputs as they were; for example, [a,b] and [c] give [a,b,c].
	 */
	private JSONArray concatArray(JSONArray ary1, JSONArray ary2) throws JSONException {
		JSONArray mergeAry = new JSONArray();
		for(int i=0; i<ary1.length();i++) {
			mergeAry.put(ary1.get(i));
		}
		
		for(int i=0; i<ary2.length();i++) {
			mergeAry.put(ary2.get(i));
		}
		
		return mergeAry;
	}
	
	/**
	 * Both paths are made canonical, so '..' segments and symbolic links are resolved before
	 * comparing, and an I/O error while resolving counts as outside.
	 */
	private boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops prefix look-alikes: with base /sdcard/log,
			// /sdcard/log/a.txt passes, while /sdcard/logx/a.txt and /sdcard/log itself do not.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * True when the path lies inside either the file-log or the transaction-log directory, which
	 * are the only two roots the file actions accept.
	 */
	private boolean isInsideLogDirs(String path) {
		String logDir = Environment.getExternalStorageDirectory().toString() + File.separator + MxpBaseProperties.LogFileSavePath;
		String trsDir = Environment.getExternalStorageDirectory().toString() + File.separator + MxpBaseProperties.LogTransactionSavePath;
		return isInsideDir(logDir, path) || isInsideDir(trsDir, path);
	}
	
    @Override
    public PluginResult execute(String action, final JSONArray data,
            String callbackId) {
        // tag starts empty and msg starts null, and each becomes the empty string when its slot
        // holds JSON null.
        String tag = "";
        String msg = null;
        PluginResult result = null;
    	PluginResult.Status status = PluginResult.Status.NO_RESULT;
        
        // JSONArray.isNull is also true for an out-of-range index, so a short or empty array gives
        // empty strings here instead of throwing.
        try {
			tag = data.isNull(0) ? "" : data.getString(0);
			msg = data.isNull(1) ? "" : data.getString(1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        // The five level actions pass only tag to the matching logger method and then fall through
        // to the kept NO_RESULT at the end.
        if(action.equals("logDebug")) {
        	MxpLogger.getInstance().debug(tag);
        } else if(action.equals("logINFO")) {
        	MxpLogger.getInstance().info(tag);
        } else if(action.equals("logFatal")) {
        	MxpLogger.getInstance().fatal(tag);
        } else if(action.equals("logWarn")) {
        	MxpLogger.getInstance().warn(tag);
        } else if(action.equals("logError")) {
        	MxpLogger.getInstance().error(tag);
        } else if(action.equals("removeLogFile")) {
            // The first argument is taken as a file name under the file-log directory, and the
            // same name is tried under the transaction-log directory when no file exists in the
            // first.
            String targetFile = Environment.getExternalStorageDirectory() + File.separator + MxpBaseProperties.LogFileSavePath + File.separator;
            try {
				targetFile += data.getString(0);
				if(!new File(targetFile).exists()) {
					targetFile = Environment.getExternalStorageDirectory().toString() + File.separator + MxpBaseProperties.LogTransactionSavePath + File.separator +data.getString(0);
				}
			} catch (JSONException e) {
				// If the name cannot be read, targetFile stays the bare directory path with a
				// trailing separator, which isInsideDir rejects because the canonical form drops
				// that separator.
				e.printStackTrace();
			}
            // The check runs on the final candidate, so a name such as ../other.txt that climbs
            // out of both directories gets the same not-found error as a missing file.
            if(!isInsideLogDirs(targetFile)) {
        		return new PluginResult(PluginResult.Status.ERROR, "File is not found");
            }
            if(MxpLogger.getInstance().removeLogFile(targetFile)) {
    			return new PluginResult(PluginResult.Status.OK, "removeLogFile");
            } else {
        		return new PluginResult(PluginResult.Status.ERROR, "File is not found");
            }
        } else if(action.equals("readEntries")) {
        	String logDir = Environment.getExternalStorageDirectory().toString() + File.separator + MxpBaseProperties.LogFileSavePath;
        	String trsDir = Environment.getExternalStorageDirectory().toString() + File.separator + MxpBaseProperties.LogTransactionSavePath;
        	JSONArray logFileEntries = MxpLogger.getInstance().getLogFileList(logDir);
        	JSONArray trsFileEntries = MxpLogger.getInstance().getLogFileList(trsDir);

        	
        	// A file-log listing is required. The transaction listing is appended only when it
        	// exists and the two configured paths differ, so one directory is never listed twice.
        	if(logFileEntries != null) {
            	try {
    				return new PluginResult(PluginResult.Status.OK, MxpBaseProperties.LogFileSavePath.equals(MxpBaseProperties.LogTransactionSavePath) || trsFileEntries == null ?
    						logFileEntries : concatArray(logFileEntries, trsFileEntries));
    			} catch (JSONException e) {
    				// If concatenation fails, control drops through to the NO_RESULT at the end.
    				e.printStackTrace();
    			}
        	} else {
        		return new PluginResult(PluginResult.Status.ERROR, "Entries are not found");
        	}
        } else if(action.equals("readLogFile")) {
            // Uses the same path resolution and containment check as removeLogFile.
            String targetFile = Environment.getExternalStorageDirectory() + File.separator + MxpBaseProperties.LogFileSavePath + File.separator;
            try {
				targetFile += data.getString(0);
				if(!new File(targetFile).exists()) {
					targetFile = Environment.getExternalStorageDirectory().toString() + File.separator + MxpBaseProperties.LogTransactionSavePath + File.separator +data.getString(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            if(!isInsideLogDirs(targetFile)) {
        		return new PluginResult(PluginResult.Status.ERROR, "File is not found");
            }
            
            // A null from the logger means the file could not be read, and it becomes a not-found
            // ERROR.
            String contents = MxpLogger.getInstance().readLogFile(targetFile);
            if (contents != null) {
    			return new PluginResult(PluginResult.Status.OK, contents);
    		} else {
        		return new PluginResult(PluginResult.Status.ERROR, "File is not found");
    		}
        } else if(action.equals("startLog")) {
        	if(MxpLogger.getInstance().startTransactionLog()) {
        		return new PluginResult(PluginResult.Status.OK, "Start save transaction log message");
        	} else {
        		return new PluginResult(PluginResult.Status.ERROR, "Did not call startLog");
        	}
        } else if(action.equals("endLog")) {
        	// An empty capture is treated as proof that no transaction was started, so it yields
        	// an ERROR instead of an empty OK.
        	String contents = MxpLogger.getInstance().endTransactionLog();
        	if(contents.length() == 0) {
        		return new PluginResult(PluginResult.Status.ERROR, "Did not call startLog");
        	} else {
        		return new PluginResult(PluginResult.Status.OK, contents);
        	}
        } else if(action.equals("setLevel")) {
        	// The one level from the first argument is written only into the global level of
        	// outputs whose Use flag is set, and disabled outputs keep their old level.
        	int level;
			try {
				level = data.getInt(0);
				if(MxpBaseProperties.ConsoleLogUse) {
					MxpBaseProperties.ConsoleLogLevel = level;
				}
				if(MxpBaseProperties.FileLogUse) {
					MxpBaseProperties.FileLogLevel = level;
				}
				if(MxpBaseProperties.TransactionLogUse) {
					MxpBaseProperties.TransactionLogLevel = level;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        // The callback is marked to be kept so that later results may still be sent under the same
        // id.
        result = new PluginResult(status);
        result.setKeepCallback(true);
        
        return result;
    }
}
