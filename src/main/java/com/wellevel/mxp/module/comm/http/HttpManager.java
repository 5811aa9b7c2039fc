/*
 * Declares the setup, run and cancel steps of one HTTP request. Setters give the URL, method,
 * headers, body, upload files and save target; then either requestSynchronous returns the outcome
 * as a map or executeAsync reports it through a RequestCallback. Some setters come in two forms,
 * one of which also takes a requestId.
 */
package com.wellevel.mxp.module.comm.http;

import com.wellevel.mxp.module.comm.bridge.CallBackManager;
import com.wellevel.mxp.module.comm.callback.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One HTTP request as BHttpManager drives it: MHttpManager and MHttpManagerNew implement it.
 */
public interface HttpManager {

	void setCallbackManager(CallBackManager callbackManager);

	void applySaveTarget(int requestId, String saveDir, String fileName);

	void addUploadFileEntry(int requestId, String filePath, String fileName, String fieldName, String contentType);

	void setUploadFiles(int requestId, ArrayList filePaths, ArrayList fileNames, ArrayList fieldNames, ArrayList contentTypes);

	/**
	 * HttpRequestListener is one such callback; it reads progress, success and failure from
	 * HashMaps.
	 */
	void executeAsync(RequestCallback callback);

	void setUri(String url);

	void setHostAndPort(String host, String port);

	void addUploadFile(String filePath, String fileName, String fieldName);

	void setUploadFiles(ArrayList filePaths, ArrayList fileNames, ArrayList fieldNames, ArrayList contentTypes);

	void setHeaders(JSONObject headers);

	void setBody(String body);

	void setSaveTarget(String saveDir, String fileName);

	/**
	 * MDynamicMenu reads the HTTP status under MHttpManager.HTTP_RESPONSE_CODE and the body text
	 * under MHttpManager.HTTP_RESPONSE from this map.
	 */
	HashMap requestSynchronous();

	void cancel();

	void setDefaultTimeOutSeconds(int seconds);

	void setRequestHeader(String key, String value);

	void setRequestMethod(String method);

	void setRequestURL(String url);

	void setUploadFile(String filePath, String fileName, String fieldName, String contentType);

	void setUploadValue(String name, String value);
}
