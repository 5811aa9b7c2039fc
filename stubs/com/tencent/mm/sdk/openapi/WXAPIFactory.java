/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, see BaseReq). WeChat itself is not
 * rebuilt: the handle this factory makes accepts a request once the app id it was made for is
 * registered, and reports the request sent in the log (tag "WXAPI": scene, title, description, page
 * URL, thumbnail size). No WeChat app is installed here, so its supported API level is 0.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = appId != null && appId.equals(id);
				return registered;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!registered || !(req instanceof SendMessageToWX.Req) || ((SendMessageToWX.Req) req).message == null) {
					Log.w("WXAPI", "request refused: app " + appId + (registered ? "" : " not registered"));
					return false;
				}
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage msg = send.message;
				String url = msg.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) msg.mediaObject).webpageUrl : null;
				Log.i("WXAPI", "sent " + send.transaction + " app=" + appId + " scene=" + send.scene + " title=" + msg.title
						+ " description=" + msg.description + " url=" + url
						+ " thumb=" + (msg.thumbData == null ? 0 : msg.thumbData.length));
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
