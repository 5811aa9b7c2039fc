/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, see BaseReq): a shared message, its
 * thumbnail and its object (a web page, an app extension).
 */
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
