package com.solvador.nativeapi.push;

/**
 * Receives the outcome of a push operation started from the bridge.
 */
public interface MXPPushPluginForBridgeCallbackIF {
	public void sendResult(boolean isOk, String callbackId);
}
