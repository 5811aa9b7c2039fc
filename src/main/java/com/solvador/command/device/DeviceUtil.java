package com.solvador.command.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import java.util.UUID;

/**
 * Device facts sent to the servers and the device id the push, authentication and security
 * modules share.
 */
public class DeviceUtil {

	private static final String prefFileName = "DeviceUtil";

	/** Platform name sent to the servers. */
	public static String platformName = "android";

	/** The device id, generated once (generateUniqueId) and cached here; null until then. */
	public static String uniqueId = null;

	/** The id used where no unique id has been set yet. */
	public static String defaultId = "000000000000000";

	/**
	 * Fills uniqueId from the device when it is not set yet.
	 */
	public DeviceUtil(Context context) {
		if (uniqueId == null || uniqueId.length() == 0) {
			uniqueId = generateUniqueId(context);
		}
	}

	/**
	 * A random id kept in the app's preferences, so the device keeps one id across starts.
	 */
	public static String generateUniqueId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		String id = prefs.getString("uniqueId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("uniqueId", id).commit();
		}
		return id;
	}

	/**
	 * uniqueId without its ':' and '-' separators (as the device registration sends it), or
	 * defaultId while no unique id is set.
	 */
	public static String getDeviceId() {
		String id = (uniqueId == null || uniqueId.length() == 0) ? defaultId : uniqueId;
		return id.replaceAll(":", "").replaceAll("-", "");
	}

	/** "tablet" for screens at least 600dp wide at their narrowest, else "phone". */
	public static String getPlatformType() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
	}

	public static String getPlatformVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
