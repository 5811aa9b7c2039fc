package mobile.tech.core.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plugin's answer to one call: a status and a message kept as JSON text.
 */
public class PluginResult {

	/**
	 * com.solvador.api.PluginResult maps its constants to these by name, and callers compare
	 * getStatus() with ordinal(): keep names and order.
	 */
	public enum Status {
		NO_RESULT,
		OK,
		CLASS_NOT_FOUND_EXCEPTION,
		ILLEGAL_ACCESS_EXCEPTION,
		INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION,
		IO_EXCEPTION,
		INVALID_ACTION,
		JSON_EXCEPTION,
		ERROR
	}

	/** Message of a result made from a status alone, by ordinal. */
	private static final String[] STATUS_MESSAGES = {
		"No result",
		"OK",
		"Class not found",
		"Illegal access",
		"Instantiation error",
		"Malformed url",
		"IO error",
		"Invalid action",
		"JSON error",
		"Error"
	};

	private final int status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, STATUS_MESSAGES[status.ordinal()]);
	}

	public PluginResult(Status status, String message) {
		this.status = status.ordinal();
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status.ordinal();
		this.message = message.toString();
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status.ordinal();
		this.message = message.toString();
	}

	public PluginResult(Status status, int i) {
		this.status = status.ordinal();
		this.message = "" + i;
	}

	public PluginResult(Status status, float f) {
		this.status = status.ordinal();
		this.message = "" + f;
	}

	public PluginResult(Status status, boolean b) {
		this.status = status.ordinal();
		this.message = "" + b;
	}

	/**
	 * true: the page keeps the callback for further results.
	 */
	public void setKeepCallback(boolean b) {
		this.keepCallback = b;
	}

	public int getStatus() {
		return status;
	}

	/** The message as JSON text. */
	public String getMessage() {
		return message;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public String getJSONString() {
		return "{\"status\":" + status + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "}";
	}

	public String toSuccessCallbackString(String callbackId) {
		return "mxpCore.callbackSuccess('" + callbackId + "'," + getJSONString() + ");";
	}

	public String toErrorCallbackString(String callbackId) {
		return "mxpCore.callbackError('" + callbackId + "'," + getJSONString() + ");";
	}
}
