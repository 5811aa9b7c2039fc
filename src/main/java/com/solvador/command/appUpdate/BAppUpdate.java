/*
 * Starts a patch-info lookup for the web side and sends back one final result. execute reads
 * optional headers and bodyData from the first argument and passes them, with a CallBackManager
 * holding the callback id, to PatchInfoRequest. It then returns NO_RESULT with the callback kept
 * open. The HTTP manager later calls requestSuccessed or requestFailed on this object. Each of
 * those reads the CallBackManager out of the response map under callBackManager and answers that
 * callback id once, without keeping it.
 */
package com.solvador.command.appUpdate;

import com.wellevel.mxp.module.comm.bridge.CallBackManager;
import com.wellevel.mxp.module.comm.callback.RequestCallback;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BAppUpdate extends Plugin implements RequestCallback{

	/**
	 * One helper per plugin instance. Its requestPatchInfo is synchronized, so calls made through
	 * this plugin build their requests one at a time.
	 */
	private PatchInfoRequest patchRequest = new PatchInfoRequest();
	
	/*
	 * requestPatchInfo()
	 * Delegates the patch info request to PatchInfoRequest.
	 */
	private void requestPatchInfo(JSONObject headers, String bodyData, CallBackManager cbm) {
		patchRequest.requestPatchInfo(headers, bodyData, cbm, this);
	}
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult pluginResult;
        // Stays the result for every action other than retrievePatchInfo.
        pluginResult = new PluginResult(PluginResult.Status.ERROR);
        
        // Only the retrievePatchInfo action is supported.
        if (action.equals("retrievePatchInfo")) {
        	
        	CallBackManager cbm = new CallBackManager();
    		// The result callbacks get the id to answer from a CallBackManager stored under
    		// callBackManager in the response map.
    		cbm.setCallbackId(callbackId);

    		JSONObject headers = null;
    		String bodyData = null;
    				
    		try {
    			// Only the first argument carries the request parameters.
    			JSONObject jsonObj = args.getJSONObject(0);
    			
	        	// Both keys are optional. A missing key leaves its value null, so PatchInfoRequest
	        	// adds no extra headers or sends customData as the string null.
	        	if (jsonObj.has("headers")) {
        			headers = (JSONObject) jsonObj.getJSONObject("headers");
        		}
        		
	        	if (jsonObj.has("bodyData")) {
	        		bodyData = jsonObj.getString("bodyData");
	        	}

	    		this.requestPatchInfo(headers, bodyData, cbm);
        			
    		} catch (JSONException e1) {
    			e1.printStackTrace();
    			// A missing or non-object first argument, or a non-object headers value, ends here
    			// with an immediate ERROR, and no request is built.
    			return new PluginResult(PluginResult.Status.ERROR);
    		}
	        
	        // Keep the callback alive until the HTTP response arrives.
	        pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
	        // NO_RESULT with the callback kept open lets the later success or error reuse the same
	        // callback id.
	        pluginResult.setKeepCallback(true);
        	
        }
		
		return pluginResult;
	}

	/*
	 * requestSendDataSize(), requestFailed(), requestSuccessed()
	 * Callbacks from the HTTP manager. A final success or error result is sent
	 * to the web side and the callback is not kept.
	 */
	@Override
	public void requestReceiveDataSize(HashMap hash, int off, int buffer, int total) {
	}

	@Override
	public void requestSendDataSize(HashMap hash, int off, int len, int total) {
	}
	
	@Override
	public void requestFailed(HashMap hash) {
		CallBackManager cbm = (CallBackManager) hash.get("callBackManager");
		String callbackId = cbm.getCallbackId();
		
		Integer responseCode = new Integer((Integer) hash.get("responseCode"));
		JSONObject resultJson = new JSONObject();
		try {
			// The error payload holds only the status, so a 404 is sent as {"responseCode":404}.
			resultJson.put("responseCode", responseCode.intValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PluginResult result = new PluginResult(PluginResult.Status.ERROR, resultJson);
        result.setKeepCallback(false);
		
		error(result, callbackId);
	}

	@Override
	public void requestSuccessed(HashMap hash) {
		String jsonStr;
		JSONObject jsonObj;
		try {
			if (hash.containsKey("responseCode")) {
				Integer responseCode = new Integer((Integer) hash.get("responseCode"));
				
				// Only codes that HttpUtil accepts as success go on. Any other code, or a map
				// without responseCode, returns without calling success or error.
				if (HttpUtil.isSuccessHttpCode(responseCode)) {
					// Successful status: go on with the response.
				}
				else
				{
					return;
				}
			} else {
				return;
			}
			
			String resultDatas = null;
			// If the map has no response entry, nothing is sent either.
			if (hash.containsKey("response")) {
				resultDatas = new String((String) (hash.get("response")));
				
				CallBackManager cbm = (CallBackManager) hash.get("callBackManager");
				String callbackId = cbm.getCallbackId();
				
				jsonStr = resultDatas; 
				// The body must be a JSON object. A JSON array or plain text throws JSONException
				// and takes the catch below.
				jsonObj = new JSONObject(jsonStr);
				
				PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObj);
			    result.setKeepCallback(false);
			    
				success(result, callbackId);
			}
			
		} catch (JSONException e) {
			// A response that is not valid JSON sends an error result.
			CallBackManager cbm = (CallBackManager) hash.get("callBackManager");
			// Unlike requestFailed, this error carries no payload, so the web side gets no
			// responseCode here.
			PluginResult result = new PluginResult(PluginResult.Status.ERROR);
			result.setKeepCallback(false);
			error(result, cbm.getCallbackId());
		}
	}
}
