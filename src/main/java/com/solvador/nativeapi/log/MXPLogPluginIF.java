/*
 * Hooks for opening and closing the log and for each written message.
 */
package com.solvador.nativeapi.log;

import com.solvador.nativeapi.MXPNativePluginIF;

/**
 * Log output hooks.
 */
public interface MXPLogPluginIF extends MXPNativePluginIF {
	public boolean onLogInit();
	public boolean onLogClose();
	/**
	 * level is the level name as text.
	 */
	public boolean onLogMessageWrite(String message, String level);
}
