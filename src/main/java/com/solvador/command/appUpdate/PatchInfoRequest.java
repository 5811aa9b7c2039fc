/*
 * Builds a JSON POST to the patch server and starts it, with BAppUpdate receiving the results. The
 * body carries the stored app version, the app id, platform and device fields, and the caller's
 * custom data. The new MHttpManager is stored in the httpManager field, and PatchInfoRunnable
 * reads that field when it is constructed. The runnable is posted through pAppUpdate.ctx to the UI
 * thread, where it runs executeAsync.
 */
package com.solvador.command.appUpdate;

import com.wellevel.mxp.module.comm.bridge.CallBackManager;
import com.wellevel.mxp.module.comm.http.MHttpManager;
import com.solvador.MXPApplication;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.device.DeviceUtil;
import com.solvador.util.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class PatchInfoRequest {

	/**
	 * This field is replaced on every call. The runnable copies the reference when it is built, so
	 * a later call does not change the manager that an earlier runnable runs.
	 */
	MHttpManager httpManager = null;

	/**
	 * Synchronized on this instance, so building the manager and posting the runnable that reads
	 * it cannot interleave with another call on the same object.
	 */
	public final synchronized void requestPatchInfo(JSONObject headers, String bodyData, CallBackManager cbm, BAppUpdate pAppUpdate) {
		httpManager = new MHttpManager(cbm);
		httpManager.setRequestMethod("POST");
        httpManager.setRequestURL(MxpBaseProperties.appPatchServerUrl);
        httpManager.setRequestHeader("User-Agent", MxpBaseProperties.userAgent);
        httpManager.setRequestHeader("Accept-Charset", "UTF-8");
        httpManager.setRequestHeader("Content-Type", "application/json");
        
    	// setting properties util
    	PrefManager prefProperties = PrefManager.getInstance(MXPApplication.getInstance());
        
        try {
        	// Caller headers are set after the three fixed ones.
        	if (headers != null) httpManager.setHeaders(headers);
			JSONObject paramJSON = new JSONObject();
    		
    		// Basic app and device information.
    		paramJSON.put(PrefManager.PatchKey.appVersion.name(), prefProperties.getValue(PrefManager.PatchKey.appVersion.name()));
    		paramJSON.put("appId", MxpBaseProperties.appId);
    		paramJSON.put("platformName", "android");
    		paramJSON.put("platformType", DeviceUtil.getPlatformType());
    		paramJSON.put("platformVersion", DeviceUtil.getPlatformVersion());
    		paramJSON.put("deviceModel", DeviceUtil.getDeviceModel());
    		
    		// Caller's custom data, or the string "null" when none was given.
    		if (bodyData != null)
    			paramJSON.put("customData", bodyData);
    		else
    			paramJSON.put("customData", "null");
    		
    		httpManager.setBody(paramJSON.toString());

    		// The request is started on the UI thread.
            pAppUpdate.ctx.runOnUiThread(new PatchInfoRunnable(this, pAppUpdate));
			
        }catch (JSONException e) {
			// On a JSONException no runnable is posted, so BAppUpdate receives no callback for
			// this call.
			e.printStackTrace();
		}
    }
    
}
