package com.solvador.devicePolicy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.solvador.configuration.ConfigFactory;
import com.solvador.util.PrefManager;
import com.wellevel.hangou8prod.R;

import java.util.HashMap;

/**
 * Answers whether a function under a device policy (appIntent, camera, push, audioRecord, ...) may
 * run. The policies are read from the configuration's securities section:
 *
 * <pre>
 * &lt;securities&gt;&lt;devicePolicies&gt;
 *   &lt;camera&gt;&lt;name&gt;camera&lt;/name&gt;&lt;access&gt;request&lt;/access&gt;&lt;/camera&gt;
 * &lt;/devicePolicies&gt;&lt;/securities&gt;
 * </pre>
 *
 * access: "allow" runs the function; "request" asks the user until the user grants it;
 * "once" asks the user once and the answer stands; anything else ("deny") refuses it.
 * A function without a policy runs. The user's answer is kept in the preferences.
 */
public class DevicePolicyChecker {

	private static final String SECTION = "devicePolicies";
	private static final String ACCESS = "access";
	private static final String ACCESS_ALLOW = "allow";
	private static final String ACCESS_REQUEST = "request";
	private static final String ACCESS_ONCE = "once";
	private static final String ANSWER_KEY = "devicePolicy.";
	private static final String ANSWER_GRANTED = "granted";
	private static final String ANSWER_DENIED = "denied";

	private Context context;
	private HashMap policies = null;

	public DevicePolicyChecker(Context context) {
		this.context = context;
	}

	/**
	 * Reads the policies from the configuration again.
	 */
	public void refresh() {
		HashMap securities = ConfigFactory.getInstance(context).getSecurityConfig();
		policies = (securities != null) ? (HashMap) securities.get(SECTION) : null;
	}

	private String getAccess(String name) {
		if (policies == null || !(policies.get(name) instanceof HashMap)) {
			return null;
		}
		return (String) ((HashMap) policies.get(name)).get(ACCESS);
	}

	private String getAnswer(String name) {
		return PrefManager.getInstance(context).getValue(ANSWER_KEY + name);
	}

	/**
	 * @return true if the configuration names a policy for the function
	 */
	public boolean hasPolicy(String name) {
		return policies != null && policies.get(name) instanceof HashMap;
	}

	/**
	 * @return true if the function runs only after the user grants it (asked until granted)
	 */
	public boolean isRestricted(String name) {
		return ACCESS_REQUEST.equals(getAccess(name));
	}

	/**
	 * @return true if the function may run now
	 */
	public boolean isAllowed(String name) {
		String access = getAccess(name);
		if (ACCESS_ALLOW.equals(access)) {
			return true;
		}
		return (ACCESS_REQUEST.equals(access) || ACCESS_ONCE.equals(access)) && ANSWER_GRANTED.equals(getAnswer(name));
	}

	/**
	 * @return true if the user is to be asked once and has not answered yet
	 */
	public boolean isPending(String name) {
		return ACCESS_ONCE.equals(getAccess(name)) && getAnswer(name) == null;
	}

	/**
	 * Asks the user with the policy's usage text; the OK and Cancel buttons go to the listener.
	 */
	public void register(String name, final DialogInterface.OnClickListener listener) {
		MXPDevicePolicyMessage.Message message = MXPDevicePolicyMessage.getInstance().getMessageByName(name);
		final String text = (message != null) ? message.getUsageDescription() : name;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context)
						.setMessage(text)
						.setPositiveButton(R.string.mxp_devicepolicy_button_ok, listener)
						.setNegativeButton(R.string.mxp_devicepolicy_button_cancel, listener)
						.setCancelable(false)
						.show();
			}
		});
	}

	/**
	 * Keeps the user's answer.
	 *
	 * @return true if the function may run now
	 */
	public boolean resolvePolicy(String name, boolean granted) {
		PrefManager.getInstance(context).setValue(ANSWER_KEY + name, granted ? ANSWER_GRANTED : ANSWER_DENIED);
		return isAllowed(name);
	}
}
