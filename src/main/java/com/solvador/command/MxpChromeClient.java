package com.solvador.command;

import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.solvador.MXPApplication;

import mobile.tech.core.CoreChromeClient;

/**
 * 아래 두가지 역할을 수행.
 * 1. 자바스크립트 alert , confirm , prompt 를 플러그인 핸들러에 전달.
 * 2. 자바스크립트 geolocation 을 mxpCore 의 geolocation 플러그인으로 연결.
 */
public final class MxpChromeClient extends CoreChromeClient {
	private MXPBaseActivity activity = null;
	
	/**
	 * Constructor
	 */
	public MxpChromeClient(MXPBaseActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	/**
	 * 지오 로케이션을 위한 javascript 를 로드 한다.
	 */
	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

		activity.loadUrl("javascript:"
				+	"var mxpCore_geo = mxpCore.require('mxpCore/plugin/geolocation');"
				+	"navigator.geolocation.getCurrentPosition = mxpCore_geo.getCurrentPosition;"
				+	"navigator.geolocation.watchPosition = mxpCore_geo.watchPosition;"
				+	"navigator.geolocation.clearWatch = mxpCore_geo.clearWatch;");

		super.onGeolocationPermissionsShowPrompt(origin, callback);
		callback.invoke(origin, true, false);
	}
	
	/**
	 * 자바스크립트 alert() 메소드를 전달 받는다.
	 * MXPApplication 의 플러그인 핸들러에서 처리시킨다.
	 */
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return !MXPApplication.getPluginHandler(activity).onAlertExecute(activity, view, url, message, result ); 	
	}
	/**
	 * javascript 의 confirm 을 전달 받는다.
	 * MXPApplication 의 플러그인 핸들러에서 처리시킨다.
	 */
	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return !MXPApplication.getPluginHandler(activity).onConfirmExecute(activity, view, url, message, result ); 
	} 
	
	/**
	 * javascript 의 prompt 를 전달 받는다.
	 * MXPApplication 의 플러그인 핸들러에서 처리시키고, 
	 * 핸들러가 true 를 반환하면 부모 prompt 가 실행되게 함.
	 */
	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		//팝업을 수행할지에 대한 bool 변수.
		boolean handledRet = false;
		 
		handledRet = MXPApplication.getPluginHandler(activity).onPromptExecute(activity,view,url,message,defaultValue,result);

		//핸들러가 true 를 반환하면 기본 prompt를 수행한다.   
		if( handledRet == true ){
			handledRet = super.onJsPrompt(view, url, message, defaultValue, result);
		} else {
			handledRet = true;
		}
		
		return handledRet;
	}
}
