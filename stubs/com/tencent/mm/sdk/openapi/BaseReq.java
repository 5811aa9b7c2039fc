/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, the old libammsdk layout, on no
 * registry); WeChat, a share/sign-in service, can't be had. This file and its siblings hold only the
 * members that WechatPlugin and WechatActivity use. A request to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
