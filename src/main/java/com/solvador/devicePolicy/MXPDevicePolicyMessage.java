/*
 * Maps device policy names to Message constants that carry localized usage descriptions, through
 * one singleton created eagerly when the class loads. The constructor registers all six constants
 * under their enum names, and getMessageByName looks a name up in that map. Building the singleton
 * touches Message, whose initialization reads every description from LocalizedResources, so those
 * resources must be available by then.
 */
package com.solvador.devicePolicy;

import com.solvador.util.LocalizedResources;

import java.util.HashMap;

public final class MXPDevicePolicyMessage {

    /**
     * Created when the class initializes, which also forces Message to initialize and load its
     * descriptions.
     */
    private static MXPDevicePolicyMessage instance = new MXPDevicePolicyMessage();
    /**
     * Keyed by each constant's name() string, holding Message values.
     */
    private HashMap messagesByName = new HashMap();
    
	/**
	 * Defines Message list.
	 */
	public enum Message {
        /**
         * Each description is read from LocalizedResources once, when the enum class initializes. A
         * later change to the resources is not reflected.
         */
        appIntent(LocalizedResources.getInstance().getString("mxp_devicepolicy_appintent_usageDesc")), contacts(LocalizedResources.getInstance()
                .getString("mxp_devicepolicy_contacts_usageDesc")), location(LocalizedResources.getInstance().getString("mxp_devicepolicy_location_usageDesc")), camera(LocalizedResources
                .getInstance().getString("mxp_devicepolicy_camera_usageDesc")), push(LocalizedResources.getInstance().getString("mxp_devicepolicy_push_usageDesc")), audioRecord(LocalizedResources
                .getInstance().getString("mxp_devicepolicy_audioRecord_usageDesc")); 

		/**
		 * Fixed in the constructor; no setter changes it afterwards.
		 */
		private String usageDescription;

		private Message(String usageDescription) {
			this.usageDescription = usageDescription;
		}

		public final String getUsageDescription() {
			return this.usageDescription;
		}
	}
    
	private MXPDevicePolicyMessage() {
        this.messagesByName.put(Message.appIntent.name(), Message.appIntent);
        this.messagesByName.put(Message.contacts.name(), Message.contacts);
        this.messagesByName.put(Message.location.name(), Message.location);
        this.messagesByName.put(Message.push.name(), Message.push);
        this.messagesByName.put(Message.camera.name(), Message.camera);
        this.messagesByName.put(Message.audioRecord.name(), Message.audioRecord);
	}

	public static MXPDevicePolicyMessage getInstance() {
		return instance;
	}
	
    /**
     * The match is exact and case-sensitive: "push" returns Message.push, while "Push", an unknown
     * name or null returns null.
     */
    public final Message getMessageByName(String name) {
        if (this.messagesByName != null && this.messagesByName.containsKey(name)) {
            return (Message) this.messagesByName.get(name);
        }
        return null;
    }
}
