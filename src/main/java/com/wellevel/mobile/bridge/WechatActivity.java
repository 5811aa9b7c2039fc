/*
 * Shares content that arrives as Intent extras. For the "weibo" action it opens a share page URL
 * in a viewer; for any other action it downloads the thumbnail in the background and sends a
 * webpage message through the WeChat SDK. onCreate reads the extras, registers the SDK handle
 * through init, then branches, and the extras and downloaded bytes are kept in fields that
 * sendWechatMessage reads later. The activity finishes itself after the hand-off on either path,
 * and onResp shows a toast for the SDK's result code before finishing.
 */
package com.wellevel.mobile.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.solvador.configuration.ConfigFactory;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WechatActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "WechatActivity";

	/**
	 * Static and reassigned by each init call, so sendWechatMessage uses the latest registration.
	 */
	private static IWXAPI api = null;

	String action 	= "";
	String prodMode = "";
	String goodsCode = "";
	String cTitle = "";
    String cMessage = "";
	String webUrl = "";
	String imgUrl = "";
	/**
	 * Written by the background task and read on the UI thread in sendWechatMessage; it stays null
	 * if the download threw.
	 */
	byte[] getImgData = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// getStringExtra returns null for any extra that is absent, which replaces the
		// empty-string defaults above.
		action 		= getIntent().getStringExtra("action");
		prodMode  	= getIntent().getStringExtra("prodMode");
		goodsCode 	= getIntent().getStringExtra("goodsCode");
		cTitle 		= getIntent().getStringExtra("cTitle");
		cMessage 	= getIntent().getStringExtra("cMessage");
		webUrl 		= getIntent().getStringExtra("webUrl");
		imgUrl 		= getIntent().getStringExtra("imgUrl");


		// init runs before the branch, so the SDK is registered even on the weibo path.
		init(prodMode);
		if("weibo".equals(action)){
			// Each query parameter is Uri-encoded separately. The title joins cTitle and cMessage
			// with a newline, so a null extra turns into the text "null" before encoding.
			String fUrl = "http://service.weibo.com/share/share.php?"+
					  "url=" + Uri.encode(webUrl) + "&title=" + Uri.encode(cTitle + "\n" + cMessage) + "&pic="+Uri.encode(imgUrl);
			
			Log.e(TAG, "fUrl = " + fUrl);
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse(fUrl);
			Log.e(TAG, "fUrl Uri = " + u.toString());
			i.setData(u);
			startActivity(i);
			// The activity finishes right after startActivity, so it does not stay on the back
			// stack behind the viewer.
			finish();
		}else{
			getImageData();
		}
	}
	
	
	/**
	 * Reads the production or development app id from the "wechat" plugin config; any prodMode
	 * other than exactly "true", including null, selects the development id.
	 */
	private void init(String prodMode) {
		String APP_ID;
		if ("true".equals(prodMode)) {
			APP_ID  = ConfigFactory.getInstance(this).getPluginProperty("wechat", "appIdProd");
		} else {
			APP_ID  = ConfigFactory.getInstance(this).getPluginProperty("wechat", "appIdDev");
		}
		Log.d(TAG, "APP_ID : " + APP_ID);
		
        api = WXAPIFactory.createWXAPI(WechatActivity.this, APP_ID, false);
        api.registerApp(APP_ID);
	}

	private void getImageData()
	{
		// The download runs off the main thread, and onPostExecute then calls sendWechatMessage on
		// the UI thread once getImgData is set. The message is still sent when the download
		// failed, just without a thumbnail.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try{
					getImgData = Util.getHtmlByteArray(imgUrl);
				}catch(Exception e){
					Log.e(getClass().getSimpleName(), e.getMessage());
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				sendWechatMessage();
			}
			
		}.execute();
	}
	
	private void sendWechatMessage()
	{
		try{
			Log.d(TAG, "goodsCode : " + goodsCode);
			Log.d(TAG, "cTitle : " + cTitle);
			Log.d(TAG, "goodsName : " + cMessage);
			Log.d(TAG, "prodMode  : " + prodMode);
			Log.d(TAG, "webUrl    : " + webUrl);
			Log.d(TAG, "imgUrl    : " + imgUrl);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = cTitle;
			msg.description = cMessage;

			if(getImgData != null)
			{
				msg.thumbData = getImgData;
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;

			// "sharePage" posts to the timeline, while "sendMsg" and any other action go to a chat
			// session.
			if("sharePage".equals(action)) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}else if("sendMsg".equals(action)){
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}else{ // Default Share WXSceneSession
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}

			api.sendReq(req);
			// finish runs after sendReq and again in the catch, so both paths close the activity.
			finish();
		} catch (Exception e) {
			Log.d(TAG, "Exception() : " + e.getMessage());
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Appends the current time in milliseconds to the type to form a time-based transaction id,
	 * e.g. "webpage" followed by the millisecond digits; a null type gives just the digits.
	 */
	private String buildTransaction(final String type) {
		Log.d(TAG, "buildTransaction() " + type);
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Maps each SDK error code to its own toast, with a generic message for unknown codes, then
	 * finishes.
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onResp() : " + resp.errCode);

		int result = resp.errCode;

		switch (result) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, "分享被拒绝", Toast.LENGTH_LONG).show();
				break;

			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(this, "微信分享成功", Toast.LENGTH_LONG).show();
				break;

			case BaseResp.ErrCode.ERR_COMM:
				Toast.makeText(this, "一般错误", Toast.LENGTH_LONG).show();
				break;

			case BaseResp.ErrCode.ERR_UNSUPPORT:
				Toast.makeText(this, "不支持分享", Toast.LENGTH_LONG).show();
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
				break;

			default:
				Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
				break;
		}

		finish();
	}
}
