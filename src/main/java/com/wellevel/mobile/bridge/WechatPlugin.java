/*
 * Turns a JavaScript call into a WeChat share. execute parses an ampersand-separated string from
 * the first JSON argument, picks production or development page and image bases from the "wechat"
 * config, registers the SDK through init and sends a webpage message. "sendInvite" builds an
 * invite link with a fixed logo and returns at once. "sharePage" and "sendMsg" build goods links,
 * probe the thumbnail URL, then send to the timeline or to a chat session. onReq and onResp handle
 * SDK callbacks, and both onResp and goToShowMsg close the host through ctx.finish.
 */
package com.wellevel.mobile.bridge;

import android.util.Log;
import android.widget.Toast;

import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.configuration.ConfigFactory;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class WechatPlugin extends Plugin implements IWXAPIEventHandler {
	private static final String TAG = "WechatPlugin";

	/**
	 * The minimum getWXAppSupportAPI value at which isSupportTimeLine reports timeline support.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Static and overwritten by each init, so execute calls init before any sendReq.
	 */
	private static IWXAPI api = null;

	// prodMode : true or false
	private void init(String prodMode) {
		String APP_ID;
			if ("true".equals(prodMode)) {
				APP_ID  = ConfigFactory.getInstance(ctx).getPluginProperty("wechat", "appIdProd");
			} else {
				APP_ID  = ConfigFactory.getInstance(ctx).getPluginProperty("wechat", "appIdDev");
			}
			Log.d(TAG, "APP_ID : " + APP_ID);
		// The SDK handle is built from the application context rather than from the activity.
		api = WXAPIFactory.createWXAPI(ctx.getActivity().getApplicationContext(), APP_ID, false);
		
		
		// 将该app注册到微信
		api.registerApp(APP_ID);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onReq() : " + req.getType());
		// Only the get-message and show-message request types are acted on; all other types are
		// ignored.
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				Log.d(TAG, "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
				goToGetMsg();
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				Log.d(TAG,"ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
				goToShowMsg((ShowMessageFromWX.Req) req);
				break;
			default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onResp() : " + resp.errCode);

		int result = resp.errCode;
		String showText = "";

		switch (result) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				showText = "分享被拒绝";
				break;

			case BaseResp.ErrCode.ERR_OK:
				showText = "微信分享成功";
				break;

			case BaseResp.ErrCode.ERR_COMM:
				showText = "一般错误";
				break;

			case BaseResp.ErrCode.ERR_UNSUPPORT:
				showText = "不支持分享";
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				showText = "取消分享";
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:
				showText = "分享失败";
				break;

			default:
				showText = "未知错误";
				break;
		}

		// The toast text comes from the switch above, and ctx.finish then closes the host whatever
		// the code was.
		Toast.makeText(ctx.getContext(), showText, Toast.LENGTH_LONG).show();

		ctx.finish();
	}
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Log.d(TAG, "execute() ");
		PluginResult result = null;

			try {
				Log.d(TAG, "data : " + data);
				Log.d(TAG, "data.length() : " + data.length());

				// Only the first array element is read; if that element is missing, a
				// JSONException is thrown and the call returns JSON_EXCEPTION.
				String sendData = data.getString(0);

				// Strip quotes and commas from the received text
				sendData = sendData.replace("\"", "");
				// Commas are removed from the whole string, so titles and names lose any commas
				// they contain.
				sendData = sendData.replace(",", "");

				Log.d(TAG, "sendData1 : " + sendData);

				// The fields must come as goodsCode&title&name&prodMode. Fewer than four pieces
				// throw ArrayIndexOutOfBoundsException, which the outer catch turns into ERROR.
				String []result2 = sendData.split("&");

				Log.d(TAG, "result.length : " + result2.length);

				for(int i=0; i<result2.length; i++){
					Log.d(TAG, "result[" + i + "] :" + result2[i]);
				}


				String goodsCode = result2[0];
				// Drops the first character of the first field, and the code below drops the last
				// character of the fourth; e.g. "[ABC&T&N&true]" gives goodsCode "ABC" and
				// prodMode "true".
				goodsCode = goodsCode.substring(1,goodsCode.length());
				String mallTitle = result2[1];
				String goodsName = result2[2];
				String prodMode = result2[3];
				prodMode = prodMode.substring(0,prodMode.length()-1);

				String webUrl 	 = "";
				String imgUrl	 = "";

				// As in init, only the exact text "true" selects the production bases.
				if ("true".equals(prodMode)) {
					webUrl = ConfigFactory.getInstance(ctx).getPluginProperty("wechat", "webUrlProd");
					imgUrl = ConfigFactory.getInstance(ctx).getPluginProperty("wechat", "imgUrlProd");
				} else {
					webUrl = ConfigFactory.getInstance(ctx).getPluginProperty("wechat", "webUrlDev");
					imgUrl = ConfigFactory.getInstance(ctx).getPluginProperty("wechat", "imgUrlDev");
				}

				Log.d(TAG, "goodsCode : " + goodsCode);
				Log.d(TAG, "mallTitle : " + mallTitle);
				Log.d(TAG, "goodsName : " + goodsName);
				Log.d(TAG, "prodMode  : " + prodMode);
				Log.d(TAG, "webUrl    : " + webUrl);
				Log.d(TAG, "imgUrl    : " + imgUrl);
				Log.d(TAG, "action    : " + action);

				init(prodMode);

				if("sharePage".equals(action) || "sendMsg".equals(action	)) {
					webUrl = webUrl + "/pages/main/main.html?goodscode=" + goodsCode;
					// The image directory is goodsCode from its sixth character on, e.g.
					// "G0001234" gives "/images/goods/234/G0001234_t.jpg". A code shorter than
					// five characters makes substring throw, and the call returns ERROR.
					imgUrl = imgUrl + "/images/goods/" + goodsCode.substring(5) + "/" + goodsCode + "_t.jpg";

					Log.d(TAG, "webUrl1 : " + webUrl);
					Log.d(TAG, "imgUrl1 : " + imgUrl);

					webUrl = webUrl.replace("\"", "");
					imgUrl = imgUrl.replace("\"", "");

					Log.d(TAG, "webUrl2 : " + webUrl);
					Log.d(TAG, "imgUrl3 : " + imgUrl);
				} else if("sendInvite".equals(action)){
					// The first field serves as the invite code, and the thumbnail is always the
					// fixed logo image.
					webUrl = webUrl + "/pages/main/main.html?inviteCode=" + goodsCode;
					imgUrl = imgUrl + "/resources/images/icon/logo_new.jpg";

					webUrl = webUrl.replace("\"", "");
					imgUrl = imgUrl.replace("\"", "");

					Log.d(TAG, "webUrl : " + webUrl);
					Log.d(TAG, "imgUrl : " + imgUrl);

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = webUrl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = mallTitle;
					msg.description = goodsName;
					// The thumbnail is fetched synchronously on the thread that runs execute; a
					// failure is caught below and returns ERROR.
					msg.thumbData = Util.getHtmlByteArray(imgUrl);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					return new PluginResult(PluginResult.Status.OK, data);

				} else {
					// init has already run by the time an unknown action returns INVALID_ACTION.
					return new PluginResult(PluginResult.Status.INVALID_ACTION);
				}

				// Only "sharePage" and "sendMsg" reach this point, since they fall through from
				// the branch above.
				URL myFileUrl = null;
				try{
                    	myFileUrl = new URL(imgUrl);

						Log.d(TAG, "aaa" );
				}catch(MalformedURLException mue){
						Log.d(TAG, "MalformedURLException() : " + mue.getMessage());
                    	mue.printStackTrace();
				}
				
				Log.d(TAG, "bbb" );
						
				// Checks whether the goods thumbnail can be reached
				try{
					// Opening and closing the stream only probes the URL. A missing file is logged
					// and the send continues, while a null myFileUrl from a malformed URL, or any
					// other I/O error, falls to the outer catch and returns ERROR.
					BufferedInputStream bis = new BufferedInputStream(myFileUrl.openConnection().getInputStream());
					bis.close();
				}catch(FileNotFoundException fe){
					Log.d(TAG, "!file.exists() imgUrl : " + imgUrl);
				}
				
				Log.d(TAG, "ccc" );
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webUrl;
				Log.d(TAG, "ddd" );
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = mallTitle;
				msg.description = goodsName;
						
				// After the probe, the image is downloaded a second time to get the thumbnail
				// bytes.
				msg.thumbData = Util.getHtmlByteArray(imgUrl);
				Log.d(TAG, "fff" );

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				Log.d(TAG, "ggg" );
				if("sharePage".equals(action)) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else if("sendMsg".equals(action)) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				} else	{
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				Log.d(TAG, "hhh" );
				api.sendReq(req);
							
				Log.d(TAG, "iii" );
				// On success the original data array is echoed back with OK.
				return new PluginResult(PluginResult.Status.OK, data);
			} catch (JSONException e) {
				Log.d(TAG, "JSONException() : " + e.getMessage());
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			} catch (Exception e) {
				Log.d(TAG, "Exception() : " + e.getMessage());
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR);
			}

		return result;
	}

	/**
	 * Builds the same kind of time-suffixed transaction id as the activity does, e.g. "webpage"
	 * plus the current milliseconds.
	 */
	private String buildTransaction(final String type) {
		Log.d(TAG, "buildTransaction() " + type);
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	private void goToGetMsg() {
		Log.d(TAG, "goToGetMsg()");
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		Log.d(TAG, "goToShowMsg()");

		WXMediaMessage wxMsg = showReq.message;
		// The media object is cast to WXAppExtendObject, so a message carrying another media type
		// throws ClassCastException here.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		ctx.finish();
	}

	/**
	 * Compares the installed app's supported API level with TIMELINE_SUPPORTED_VERSION; init must
	 * have set api before this is called.
	 */
	public boolean isSupportTimeLine() {
		Log.d(TAG, "isSupportTimeLine()");

		boolean result = false;
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			Log.d(TAG, "isSupportTimeLine() true");
			result = true;
		} else {
			Log.d(TAG, "isSupportTimeLine() false");
			result = false;
		}
		return result;
	}
}
