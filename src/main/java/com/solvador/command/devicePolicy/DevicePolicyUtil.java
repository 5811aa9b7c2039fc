package com.solvador.command.devicePolicy;

/**
 * Names shared by the device-policy plugins.
 */
public final class DevicePolicyUtil {

	private DevicePolicyUtil() {
	}

	/**
	 * Outcome of a device-policy check, sent to the page in the 'devicepolicy' message event.
	 */
	public enum Policy {
		eventSuccess, eventFail
	}
}
