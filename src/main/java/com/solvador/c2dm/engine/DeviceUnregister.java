/*
 * Tells the push server to drop this app's C2DM registration with an HTTP PUT to pushServerURL +
 * "/Notification/Unregistration/" + appId. The body is a JSON object with ServiceType set to C2DM.
 * A success status maps to OK and any other status to SERVICE_NOT_AVAILABLE. Each kind of
 * exception maps to its own code. A new client is built for each call, and its connection manager
 * is shut down in finally.
 */
package com.solvador.c2dm.engine;

import android.content.Context;

import com.solvador.c2dm.commons.C2DMConstants;
import com.solvador.c2dm.core.DeviceUnregisterIF;
import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;
import com.solvador.util.HttpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUnregister implements DeviceUnregisterIF {
	private static String tag = "DeviceUnregister";
	
	public enum MON_PushServiceType {
		Unknown, APNS, C2DM, MPNS
	}
	
	public enum MON_PushApplicationType {
		Unknown, All, Email, Calendar, Contact, Task
	}
	
	@Override
	public C2DMConstants.C2dmResult unregister(Context context) {
		
		MxpLogger.system("DeviceRegister unregister");	    
	    MxpLogger.system("UnRegistration is ok");
	    
	    C2DMConstants.C2dmResult result;
	    
	    HttpParams params = new BasicHttpParams();			
		// Both the connect wait and the read wait are capped at 5000 ms. A stalled server then
		// raises an IOException, which is caught below as THIRD_SERVER_NOT_AVAILABLE.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);		
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		
		String httpPutUrl = MxpBaseProperties.pushServerURL + "/Notification/Unregistration/" + MxpBaseProperties.appId;
		HttpPut put = new HttpPut(httpPutUrl);
		HttpResponse response = null;
		
		// The charset parameter and the header both declare UTF-8, matching the encoding of the
		// entity built below.
		put.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		put.setHeader("Content-Type", "text/JSON; charset=UTF-8");
		
		try {
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put("ServiceType", "C2DM");
			
			put.setEntity(new StringEntity(jsonObj.toString(), "utf-8"));
			response = httpClient.execute(put);
			MxpLogger.system("DeviceRegister = " + String.valueOf(response.getStatusLine().getStatusCode()));
			// HttpUtil decides which status codes count as success. A reply with any other status
			// gives SERVICE_NOT_AVAILABLE, while network failures give THIRD_SERVER_NOT_AVAILABLE.
			result = (HttpUtil.isSuccessHttpCode(response.getStatusLine().getStatusCode())) ? C2DMConstants.C2dmResult.OK : C2DMConstants.C2dmResult.SERVICE_NOT_AVAILABLE;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = C2DMConstants.C2dmResult.SERVICE_NOT_AVAILABLE;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = C2DMConstants.C2dmResult.THIRD_SERVER_NOT_AVAILABLE;
		} catch (IOException e) {
			e.printStackTrace();
			result = C2DMConstants.C2dmResult.THIRD_SERVER_NOT_AVAILABLE;
		} catch (JSONException e) {
			e.printStackTrace();
			result = C2DMConstants.C2dmResult.SERVICE_NOT_AVAILABLE;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}		
		
		return result;
	}
}
