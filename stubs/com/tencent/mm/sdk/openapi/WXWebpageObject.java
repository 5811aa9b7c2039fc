/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, see BaseReq): a web page to share.
 */
package com.tencent.mm.sdk.openapi;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
