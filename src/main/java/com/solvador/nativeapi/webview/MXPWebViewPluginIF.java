package com.solvador.nativeapi.webview;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvador.command.MXPBaseActivity;
import com.solvador.nativeapi.MXPNativePluginIF;

/**
 * onWebViewCreate takes the WebView and its clients as arrays. An implementation can store a
 * replacement in an element, and the caller sees it. onPageLink can also fire for loads inside a
 * part of the page, not only the whole view.
 */
public interface MXPWebViewPluginIF extends MXPNativePluginIF {
	/**
	 * WebViewClient 와 WebView를 생성한 후 호출
	 * @param mxp
	 * @param wv
	 * @param wvc
	 * @param wcc
	 * @return
	 */
	public boolean onWebViewCreate(MXPBaseActivity mxp, WebView[] wv, WebViewClient[] wvc, WebChromeClient[] wcc);
	
	/***
	 * 페이지 로딩이 시작되었을 때
	 * 새로운 WebView.loadUrl()이 실행될 때마다, 페이지 이동 시 호출
	 * @param mxp
	 * @param view
	 * @param url
	 * @param favicon
	 * @return
	 */
	public boolean onPageLoadingStart(MXPBaseActivity mxp, WebView view, String url, Bitmap favicon);
	
	/***
	 * 페이지 로딩이 끝났을 때
	 * 페이지 이동 완료 시 호출
	 * @param mxp
	 * @param view
	 * @param url
	 * @return
	 */
	public boolean onPageLoadingFinish(MXPBaseActivity mxp, WebView view, String url);
	
	/***
	 * 페이지 로딩 오류가 발생하였을 때
	 * 접속 실패시 호출
	 * @param mxp
	 * @param view
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 * @return
	 */
	public boolean onPageLoadingError(MXPBaseActivity mxp, WebView view, int errorCode, String description, String failingUrl);
	
	/***
	 * 페이지를 이동할 때
	 * View 전체 외에 일부 Div에서 loadURL()이 실행될 때도 호출되므로 주의 필요
	 * @param mxp
	 * @param view
	 * @param url
	 * @return
	 */
	public boolean onPageLink(MXPBaseActivity mxp, WebView view, String url);
}
