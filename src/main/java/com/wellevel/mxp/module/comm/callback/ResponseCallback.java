package com.wellevel.mxp.module.comm.callback;

import org.json.JSONObject;

/**
 * Receives response progress and the response body, either as JSON or as raw bytes.
 */
public interface ResponseCallback {
    /**
     * <p>
     * 수신 진행 상황 전달
     * <br/>
     * </p>
     * 
     * @param totalLength 전체 수신 byte 크기
     * @param occuredLength 현재 수신한 byte 크기
     */
    void onProgress(int totalLength, int occuredLength);

    void onJsonReceived(JSONObject object);

    void onBytesReceived(byte[] buffer);

    void onJsonResponse(JSONObject object);
}
