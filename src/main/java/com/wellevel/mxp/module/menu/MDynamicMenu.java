package com.wellevel.mxp.module.menu;

import android.content.Context;

import com.solvador.configuration.ConfigFactory;
import com.solvador.util.HttpUtil;
import com.wellevel.mxp.module.comm.http.MHttpManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the dynamic menu, a JSON object, from the menu server that hybridapp.xml names
 * (plugin "dynamicMenu", property menuUrl). "{}" means the server has no menu.
 */
public class MDynamicMenu {

	private Context context;

	public MDynamicMenu(Context context) {
		this.context = context;
	}

	/**
	 * @return the menu JSON text
	 * @throws IOException when the server does not answer with a success code
	 * @throws JSONException when the answer is not a JSON object (an empty answer included)
	 */
	public String fetchMenu() throws JSONException, IOException {
		MHttpManager httpManager = new MHttpManager();
		httpManager.setRequestMethod("GET");
		httpManager.setRequestURL(ConfigFactory.getInstance(context).getPluginProperty("dynamicMenu", "menuUrl"));
		HashMap response = httpManager.requestSynchronous();
		int code = Integer.parseInt(response.get(MHttpManager.HTTP_RESPONSE_CODE).toString());
		if (!HttpUtil.isSuccessHttpCode(code)) {
			throw new IOException("menu server answered " + code);
		}
		return new JSONObject((String) response.get(MHttpManager.HTTP_RESPONSE)).toString();
	}
}
