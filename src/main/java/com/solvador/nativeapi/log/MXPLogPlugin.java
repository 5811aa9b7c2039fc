package com.solvador.nativeapi.log;

import com.solvador.nativeapi.MXPNativePlugin;

/**
 * Default log plugin: every hook does nothing and returns true.
 */
public class MXPLogPlugin extends MXPNativePlugin implements MXPLogPluginIF {
	public boolean onLogInit() { return true; }
	public boolean onLogClose() { return true; }
	public boolean onLogMessageWrite(String message, String level) { return true; }
}
