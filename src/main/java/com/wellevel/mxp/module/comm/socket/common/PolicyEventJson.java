package com.wellevel.mxp.module.comm.socket.common;

import com.solvador.command.devicePolicy.DevicePolicyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON sent by the device-policy plugins: the payload of Mxp.fireMessageEvent('devicepolicy', ...)
 * and the error result of a refused call.
 */
public final class PolicyEventJson {

	private static final String ERROR_CODE = "devicePolicyDenied";

	private PolicyEventJson() {
	}

	/**
	 * @return {"policy":policyName,"event":"eventSuccess"|"eventFail"}
	 */
	public static JSONObject makeSendJson(DevicePolicyUtil.Policy event, String policyName) {
		JSONObject json = new JSONObject();
		try {
			json.put("policy", policyName);
			json.put("event", event.name());
		} catch (JSONException e) {
			// 문자열 값만 넣으므로 발생하지 않음
		}
		return json;
	}

	/**
	 * @return {"code":"devicePolicyDenied","message":...}
	 */
	public static JSONObject getJsonErrorMsg() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", ERROR_CODE);
			json.put("message", "The device policy does not allow this function.");
		} catch (JSONException e) {
			// 문자열 값만 넣으므로 발생하지 않음
		}
		return json;
	}
}
