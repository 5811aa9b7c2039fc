package com.wellevel.mxp.module.auth.bridge;

import com.wellevel.mxp.module.auth.MAuthentication;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;
import com.solvador.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge plugin that copies the first JSON argument into a string map, passes it to
 * MAuthentication, and returns the result map to the callback as JSON.
 */
public class BAuthentication extends Plugin {

	/** LOG TAG */
	private final static String logTag = "Extension";

	/** 기기등록 , 사용자인증 클래스 */
	private MAuthentication authentication;

	/**
	 * 기기등록
	 * 
	 * @param param <key, value> map
	 * @return 등록 결과 map, 인코딩 오류시 null
	 */
	private Map registerUser(Map param) {
		Map result = null;
		try {
			result = authentication.register(param);
		} catch (UnsupportedEncodingException e) {
			LogUtil.log(logTag, e);
		}
		return result;
	}

	/**
	 * 사용자 인증
	 * 
	 * @param param <key, value> map
	 * @return 인증 결과 map
	 */
	private Map authenticateUser(Map param) {
		return authentication.login(param);
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		LogUtil.log(logTag, action);
		PluginResult result = null;
		Status status = Status.OK;
		JSONObject paramObject = null;
		HashMap params = null;
		Map retValue = null; // apl 호출에 대한 결과
		JSONObject responseObject = null;

		try {
			if (action.equals("registerUserInfo")) {

				// Only the first element of args is read; if it is missing or not an object,
				// JSONException is thrown and caught below.
				paramObject = args.getJSONObject(0);
				Iterator<String> itr = paramObject.keys();
				params = new HashMap();

				while (itr.hasNext()) {
					try {
						String name = (String) itr.next();
						// Every value is stored as its string form. A key that fails is logged and
						// skipped, so the map can hold fewer entries than the JSON object.
						String value = paramObject.get(name).toString();
						params.put(name, value);
					} catch (Exception e) {
						LogUtil.log(logTag, e);
					}
				}
				retValue = this.registerUser(params);
				responseObject = new JSONObject(); // CALLBACK을 보낼
				// JSONObject

				// 성공 실패여부에 따라 return 값 설정

				boolean isFailure = false;
				// A missing (encoding failure) or empty result map is reported as ERROR with no payload.
				if (retValue != null && retValue.size() != 0) {
					Iterator entries = retValue.entrySet().iterator();
					while (entries.hasNext()) {
						Entry thisEntry = (Entry) entries.next();
						Object key = thisEntry.getKey();
						Object value = thisEntry.getValue();
						String keyStr = (String) key;
						if ("responseCode".equals(keyStr)) {
							// A responseCode of 0 (or none) marks failure. All entries are still copied, so
							// the error callback carries the full result map.
							if (value == null || Integer.parseInt(value.toString()) == 0) {
								// Key가 responseCode이고 값이 0인 경우 isFailure를 true
								isFailure = true;
							}
						}
						responseObject.put(keyStr, value);
					}

					LogUtil.log(logTag, responseObject);
					if (isFailure) {
						// 등록 실패시.
						result = new PluginResult(PluginResult.Status.ERROR, responseObject);
					} else {
						// 등록 성공
						result = new PluginResult(status, responseObject);
					}

				} else { // APL 에서 실패 한 경우
					result = new PluginResult(PluginResult.Status.ERROR);
				}

			} else if (action.equals("authenticateUser")) {

				paramObject = args.getJSONObject(0);
				Iterator<String> itr = paramObject.keys();
				params = new HashMap();

				while (itr.hasNext()) {
					try {
						String name = (String) itr.next();
						String value = paramObject.get(name).toString();
						params.put(name, value);
					} catch (Exception e) {
						LogUtil.log(logTag, e);
					}
				}

				retValue = this.authenticateUser(params);

				responseObject = new JSONObject(); // CALLBACK을 보낼
				// JSONObject

				// 성공 실패여부에 따라 return 값 설정

				boolean isFailure = false;
				if (retValue.size() != 0) {
					Iterator entries = retValue.entrySet().iterator();
					while (entries.hasNext()) {
						Entry thisEntry = (Entry) entries.next();
						Object key = thisEntry.getKey();
						Object value = thisEntry.getValue();
						String keyStr = (String) key;
						if ("responseCode".equals(keyStr)) {
							if (value == null || Integer.parseInt(value.toString()) == 0) {
								// Key가 responseCode이고 값이 0인 경우 isFailure를 true
								isFailure = true;
							}
						}
						responseObject.put(keyStr, value);
					}

					LogUtil.log(logTag, responseObject);
					if (isFailure) {
						// 인증 실패시.
						result = new PluginResult(PluginResult.Status.ERROR, responseObject);
					} else {
						// 인증 성공
						result = new PluginResult(status, responseObject);
					}

				} else { // APL 에서 실패 한 경우
					result = new PluginResult(PluginResult.Status.ERROR);
				}

			} else { // 정의되지 않은 action 인 경우 빈 결과를 돌려준다.
				LogUtil.log(logTag, "");
				if ("".equals("FFFF-FFFF-FFFF-FFFF")) {
					status = Status.ERROR;
				}
				result = new PluginResult(status, "");
			}
		} catch (JSONException e) {
			// A JSON error in either action ends as an ERROR result with no payload.
			LogUtil.log(logTag, e);
			result = new PluginResult(PluginResult.Status.ERROR);
		}
		return result;
	}

	@Override
	public void setContext(MxpActivity context) {
		super.setContext(context);
		// The authentication object is created only once, so later setContext calls keep the one
		// built from the first context.
		if (authentication == null) {
			authentication = new MAuthentication(context);
		}
	}

}
