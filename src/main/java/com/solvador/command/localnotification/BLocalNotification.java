/*
 * Plugin that turns script calls into local notification operations: execute dispatches on the
 * action name, reads arguments from the JSON array, calls the MLocalNotification store created in
 * setContext and returns OK or an ERROR whose JSON holds a numeric code and a localized message.
 * setContext has to run before execute, because the store field starts out null. Parse problems
 * become ILLEGAL_PARAM errors, while a bad number, an unknown action or a refused multi switch
 * give a bare ERROR with no code.
 */
package com.solvador.command.localnotification;

import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.localnotification.exception.IllegalParamException;
import com.solvador.command.localnotification.exception.NotExistLocalNotification;
import com.solvador.util.LocalizedResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLocalNotification extends Plugin {
	private MLocalNotification localNotification = null;
	
	/**
	 * Error codes sent to the caller; each message is looked up once, when the enum class is
	 * initialised, so a later locale change does not alter it.
	 */
	public static enum localNotificationErr {
		ILLEGAL_PARAM(100, LocalizedResources.getInstance().getString2("mxp_localnotification_invalidparam")),
		ALARM_OVERFLOW(200, LocalizedResources.getInstance().getString2("mxp_localnotification_number_exceed")),
		DELETE_FAIL(300, LocalizedResources.getInstance().getString2("mxp_localnotification_remove_fail")),
		FIND_FAIL(400, LocalizedResources.getInstance().getString2("mxp_localnotification_not_found")),
		NOT_SUPPORT(500, LocalizedResources.getInstance().getString2("mxp_localnotification_not_support"));
		
		private int code;
		private String message;
		private localNotificationErr(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public final int getCode() {
			return code;
		}

		public final String getMessage() {
			return message;
		}
	}
	
	/**
	 * Thin wrappers that delegate to the notification store and let its exceptions propagate.
	 */
	private JSONArray getAllNotifications() throws JSONException{
		return localNotification.getAllNotifications();
	}
	
	private JSONObject findNotification(String id) throws JSONException{
		return localNotification.getNotification(id);
	}
	
	private boolean removeAllNotifications() throws JSONException, NotExistLocalNotification{
		return localNotification.removeAll();
	}

	private boolean saveNotification(long calculatedDate, JSONObject payload, JSONObject userdata, int interval,
			String id) throws JSONException {
		return localNotification.addNotification(calculatedDate, payload, userdata, interval, id);
	}
	
	private boolean removeNotification(String id) throws NotExistLocalNotification {
		return localNotification.cancelNotification(id);
	}
	
	private boolean setMultiEnabled(boolean isMulti) {
		return MLocalNotification.setUseTimeBasedId(isMulti);
	}
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		try {
			if(action.equals("save")) {

				// Only the first array element is read; a missing or non-object element throws
				// JSONException and is reported as ILLEGAL_PARAM.
				JSONObject notificationObject = data.getJSONObject(0);
				
				// date is required; a missing key and the text "null" both come back as null here
				// and end in ILLEGAL_PARAM.
				String parsed_date = LocalNotificationUtil.getStringOrNull(notificationObject,	lnKey.date.name());
				if(parsed_date == null)
					throw new IllegalParamException("IllegalParam");
				
				// The date string must parse as a long, e.g. "12345"; text such as "soon" throws
				// NumberFormatException, which ends in a bare ERROR without a code.
				long calculatedDate = Long.parseLong(parsed_date);
					
				JSONObject payload = LocalNotificationUtil.getJsonObjectOrNull(notificationObject, lnKey.payload.name());
				// payload may remain null, but userdata falls back to an empty object, so the
				// store always receives one.
				JSONObject userdata = LocalNotificationUtil.getJsonObjectOrNull(notificationObject, lnKey.userdata.name());
				if(userdata == null)
					userdata = new JSONObject();
				
				// interval stays 0 when absent; a present value must parse as an int, e.g. "3"
				// gives 3.
				String parsed_interval = LocalNotificationUtil.getStringOrNull(notificationObject, lnKey.interval.name());
				int interval = 0;
				if(parsed_interval != null)
					interval = Integer.parseInt(parsed_interval);
				
				// id may be null and is passed on unchanged.
				String id = LocalNotificationUtil.getStringOrNull(notificationObject, lnKey.id.name());
				
				// A false result from the store is reported as invalid input (ILLEGAL_PARAM).
				if(this.localNotification.addNotification(calculatedDate, payload, userdata, interval, id) == false)
					throw new IllegalParamException("IllegalParam");
				
				return new PluginResult(PluginResult.Status.OK);
				
			} else if(action.equals("remove")) {
				// A false result and a NotExistLocalNotification from the store both map to
				// DELETE_FAIL; on success the removed id is echoed back.
				try {
					String id = data.getString(0);
					if (this.localNotification.cancelNotification(id)) {
						return new PluginResult(PluginResult.Status.OK,	id);
					}else{
						throw new NotExistLocalNotification("");							
					}
				} catch (NotExistLocalNotification e) {
					JSONObject errorStringJSON = new JSONObject();
					errorStringJSON.put("code", localNotificationErr.DELETE_FAIL.getCode());
					errorStringJSON.put("message", localNotificationErr.DELETE_FAIL.getMessage());		
					return new PluginResult(PluginResult.Status.ERROR, errorStringJSON);
				}
				
			} else if(action.equals("removeAll")) {
				try {					
					// A false result or a NotExistLocalNotification gives the same DELETE_FAIL
					// error as remove.
					if (this.localNotification.removeAll()) {
						return new PluginResult(PluginResult.Status.OK);
					}else{
						throw new NotExistLocalNotification("");							
					}
				} catch (NotExistLocalNotification e) {
					JSONObject errorStringJSON = new JSONObject();
					errorStringJSON.put("code", localNotificationErr.DELETE_FAIL.getCode());
					errorStringJSON.put("message", localNotificationErr.DELETE_FAIL.getMessage());
					return new PluginResult(PluginResult.Status.ERROR, errorStringJSON);
				}				
			}

			else if(action.equals("find")) {	
				String id = data.getString(0);
				// A null result means no notification has that id, which yields FIND_FAIL.
				JSONObject findResult = this.localNotification.getNotification(id);				
				
				if (findResult!=null) {
					return new PluginResult(PluginResult.Status.OK, findResult);
				} else {
					JSONObject errorStringJSON = new JSONObject();
					errorStringJSON.put("code", localNotificationErr.FIND_FAIL.getCode());
					errorStringJSON.put("message", localNotificationErr.FIND_FAIL.getMessage());
					return new PluginResult(PluginResult.Status.ERROR, errorStringJSON);
				}			
					
			} else if(action.equals("findAll")) {				
				JSONArray findAllResult = this.localNotification.getAllNotifications();
				
				// An empty array counts as not found, so the caller gets FIND_FAIL rather than an
				// empty OK result.
				if (findAllResult!=null && findAllResult.length()>0) {
					return new PluginResult(PluginResult.Status.OK, findAllResult);
				} else {
					JSONObject errorStringJSON = new JSONObject();
					errorStringJSON.put("code", localNotificationErr.FIND_FAIL.getCode());
					errorStringJSON.put("message", localNotificationErr.FIND_FAIL.getMessage());
					return new PluginResult(PluginResult.Status.ERROR, errorStringJSON);
				}			
					
			} else if (action.equals("setLocalNotificationMulti")){
				boolean isMulti = data.getBoolean(0);
				// If the switch returns false, control falls past the try block and the caller
				// gets a bare ERROR.
				if (MLocalNotification.setUseTimeBasedId(isMulti)){
					return new PluginResult(PluginResult.Status.OK);
				} 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				JSONObject errorStringJSON = new JSONObject();
				errorStringJSON.put("code", localNotificationErr.ILLEGAL_PARAM.getCode());
				errorStringJSON.put("message", localNotificationErr.ILLEGAL_PARAM.getMessage());			
				
				return new PluginResult(PluginResult.Status.ERROR, errorStringJSON);
			} catch (Exception e1) {
			}
		} catch (IllegalParamException e) {
			e.printStackTrace();
			try {
				JSONObject errorStringJSON = new JSONObject();
				errorStringJSON.put("code", localNotificationErr.ILLEGAL_PARAM.getCode());
				errorStringJSON.put("message", localNotificationErr.ILLEGAL_PARAM.getMessage());
				
				return new PluginResult(PluginResult.Status.ERROR, errorStringJSON);
			} catch (Exception e1) {
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();			
		}
		// Reached for unknown actions, a refused multi switch, number parse failures and failed
		// error building; the result carries no code or message.
		return new PluginResult(PluginResult.Status.ERROR);
	}
	
	@Override
	public void setContext(MxpActivity activity) {
		super.setContext(activity);
		// Each call replaces the store with a new one bound to the given activity.
		this.localNotification = new MLocalNotification(activity);
	}
	
	/**
	 * Constant names are used verbatim via name() as the JSON keys of a save request, so renaming
	 * one changes the expected key.
	 */
	enum lnKey{
		date, payload, userdata, interval, id
	}

}
