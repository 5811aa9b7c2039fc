/*
 * Carries one request's JavaScript callback id, its receive and send progress function names, and
 * its reqUniqueId. BHttpManager.buildCallBackManager fills it in and hands it to the HTTP manager.
 * BHttpManager's RequestCallback methods later read it back from the result map under
 * "callBackManager".
 */
package com.wellevel.mxp.module.comm.bridge;

/**
 * Holds the JavaScript callback names and ids of one request.
 */
public class CallBackManager {

	///////////////////////////////////////////////////////////////////////////
	///////////// Properties
	///////////////////////////////////////////////////////////////////////////

	private String requestCallback = null;
	/**
	 * Used by requestSuccessed and requestFailed to route the final OK or ERROR result.
	 */
	private String callbackId = null;
	private String receiveProgressCallback = null;
	private String sendProgressCallback = null;

	private String responseCallback = null;
	private String errorCallback = null;

	///////////////////////////////////////////////////////////////////////////
	///////////// Constructor
	///////////////////////////////////////////////////////////////////////////

	public CallBackManager() {
		// Every field starts as "", which BHttpManager's progress handlers treat as no function to
		// call.
		this.requestCallback = "";
		this.callbackId = "";
		this.receiveProgressCallback = "";
		this.sendProgressCallback = "";
		this.responseCallback = "";
		this.errorCallback = "";
	}

	///////////////////////////////////////////////////////////////////////////
	///////////// Getter and Setter
	///////////////////////////////////////////////////////////////////////////

	private String getRequestCallback() {
		return this.requestCallback;
	}

	private String getResponseCallback() {
		return this.responseCallback;
	}

	private void setResponseCallback(String responseCallback) {
		this.responseCallback = responseCallback;
	}

	private String getErrorCallback() {
		return this.errorCallback;
	}

	private void setErrorCallback(String errorCallback) {
		this.errorCallback = errorCallback;
	}

	public final String getReceiveProgressCallback() {
		return this.receiveProgressCallback;
	}

	/**
	 * Receives the reqUniqueId, not a function name; its getter is private.
	 */
	public final void setRequestCallback(String requestCallback) {
		this.requestCallback = requestCallback;
	}

	public final String getSendProgressCallback() {
		return this.sendProgressCallback;
	}

	public final void setReceiveProgressCallback(String receiveProgressCallback) {
		this.receiveProgressCallback = receiveProgressCallback;
	}

	public final void setSendProgressCallback(String sendProgressCallback) {
		this.sendProgressCallback = sendProgressCallback;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}
}
