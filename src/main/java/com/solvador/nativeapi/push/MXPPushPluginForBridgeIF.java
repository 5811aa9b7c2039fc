package com.solvador.nativeapi.push;

import com.solvador.util.LocalizedResources;

import org.json.JSONObject;

/**
 * Push operations called from the bridge. Errors are reported with PushRegErr codes.
 */
public interface MXPPushPluginForBridgeIF {

	/**
	 * Codes are 100 apart and unique. The localized messages are fetched once, when the enum class
	 * first loads, so a later locale change does not alter them. If that lookup throws, the enum
	 * class fails to initialize.
	 */
	public enum PushRegErr {
		/** 연결 오류 (100). */
		CONNECTION_ERROR(100, ""), 
		/** unknown error (300). */
		UNKNOWN_ERROR(300, ""), 
		/** not support (400). */
		NOT_SUPPORT_ERROR(400, LocalizedResources.getInstance().getString2("mxp_push_msg_unsupport")),
		/** invalid custom data (500). */
		INVALID_CUSTOM_DATA_ERROR(500, LocalizedResources.getInstance().getString2("mxp_push_msg_invalidData")),
		/** invalid token (600). */
		INVALID_DEVICE_TOKEN_ERROR(600, LocalizedResources.getInstance().getString2("mxp_push_msg_invalidToken")),
		/** 해당 플랫폼에서 동작하지 않는 기능 (700). */
		PUSH_NOT_SUPPORT_FUNCTION_ERROR(700, LocalizedResources.getInstance().getString2("mxp_push_msg_not_support_function")),
		/**
		 * This lone semicolon ends the constant list. It is required before the fields that
		 * follow.
		 */
		;

		/** 코드. */
		private int code;
		/** 메시지. */
		private String message;

		/**
		 * Instantiates a new error.
		 *
		 * @param code 코드
		 * @param message 메시지
		 */
		PushRegErr(int code, String message) {
			this.code = code;
			this.message = message;
		}
		
		/**
		 * 코드 리턴.
		 *
		 * @return 코드
		 */
		public final int getCode() {
			return code;
		}

		/**
		 * 메시지 리턴.
		 *
		 * @return 메시지
		 */
		public final String getMessage() {
			return message;
		}
	}
	
	/**
	 * userId 등록한다.
	 *
	 * @param appId 앱 id
	 * @param userId 유저  id
	 * @param secret secret
	 * @param subscribeId subscribeId
	 * @param customData customData
	 * @param callback callback
	 * @param result result
	 * @return boolean
	 */
	public boolean onUpdateRegistration(
			String appId, String userId, String secret, String subscribeId,	JSONObject customData,
			MXPPushPluginForBridgeCallbackIF callback, String result);
	
	/**
	 * push pulgin에서 우측 상단의 notification number영역을 set한다.
	 *
	 * @param number 셋팅할 number
	 * @return boolean
	 */
	public boolean setPushBadgeNumber(int number);
	
	/**
	 * 구현체에 저장된 push 데이터를 삭제한다.
	 * <p> insert호출시 생성된 데이터를 가리킨다.
	 *
	 * @return boolean
	 */
	public boolean deletePushNotificationData(int deleteNo);
	
	/**
	 * 구현체에 저장된 push 데이터 갯수 읽어온다..
	 * <p> insert호출시 생성된 데이터를 가리킨다.
	 *
	 * @return boolean
	 */
	public boolean getPushNoticationNumber();
	
	/**
	 * push 데이터 저장소 내의 데이터를 모두 삭제한다.
	 * <p> insert호출시 생성된 데이터를 가리킨다.
	 *
	 * @return boolean
	 */
	public boolean deleteAllPushNotificationData();
	
	/**
	 * 대량 노티를 켠다.
	 *
	 */
	public boolean setPushMultiNotification(boolean multi);
	
	/**
	 * 결과 데이터를 리턴한다.
	 *
	 * @return JSONObject
	 */
	public JSONObject getResultData();
	
	
}
