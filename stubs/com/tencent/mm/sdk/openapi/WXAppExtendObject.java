/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, see BaseReq): an app extension message
 * that WeChat hands back to the app.
 */
package com.tencent.mm.sdk.openapi;

public final class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
