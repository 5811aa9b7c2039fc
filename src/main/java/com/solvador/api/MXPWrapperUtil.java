/*
 * Groups two enums: a coded error for a disabled plugin, and a mapping from plugin constants to
 * plugin name strings.
 */
package com.solvador.api;

public class MXPWrapperUtil {
	
	public enum Error {
		/**
		 * The only error, with code -1000.
		 */
		disable(-1000,"Plugin status is disable");
		private int code;
		private String message;
		private Error( int code, String message) {
			this.code = code;
			this.message = message;
		}
		public final int getCode(){
			return code;
		}
		public final String getMessage(){
			return message;
		}
	}
	
	/**
	 * Constant names differ from the strings, for example Crypto maps to "security" and Logger to
	 * "log"; getPluginName returns the string.
	 */
	public enum pluginAction {

		BAppComm("appCommunication")
		, BBarcode("barcode")
		, Camera("camera") 
		, Capture("capture")
		, Contacts("contacts")
		, Geolocation("geolocation")
		, BLbs("lbs")
		, Logger("log")
		, BDynamicMenu("dynamicMenu")
		, Crypto("security")
		, BAuthentication("authentication")
		, Push("push")
		, BLocalNotification("localNotification")
		, LockPlugin("lock")
		, SignaturePlugin("signature");

		private String confpluginName;

		private pluginAction(String pluginName) {
			this.confpluginName = pluginName;
		}
		
		public final String getPluginName() {
			return confpluginName;
		}
	}
	
	
}
