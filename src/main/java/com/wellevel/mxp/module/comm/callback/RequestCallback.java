package com.wellevel.mxp.module.comm.callback;

import java.util.HashMap;

/**
 * Listener for a request's outcome and its transfer progress. Each method gets the request's
 * callback data map, and the size reports also carry a maximum and a step value.
 */
public interface RequestCallback {

   /**
    * <p>
    * request 실패 callback<br/>
    * </p>
    * 
    * @param data 해당 데이터 Callback Data
    */
   void requestFailed(HashMap data);

   /**
    * <p>
    * Server로 부터 Response된 데이터의 수신 크기를 전달 한다.<br/>
    * </p>
    * 
    * @param data Callback Data
    * @param byteSize 입수된 byte 크기
    */
   void requestReceiveDataSize(HashMap data, int byteSize, int maxSize, int step);
   
   /**
    * <p>
    * Server로 전송된 데이터의 크기를 전달 한다.<br/>
    * </p>
    * 
    * @param data Callback Data
    * @param byteSize 전송된 byte 크기
    */
   void requestSendDataSize(HashMap data, int byteSize, int maxSize, int step);

   /**
    * <p>
    * Request 성공 callback<br/>
    * </p>
    * 
    * @param data 해당 데이터 Callback Data
    */
   void requestSuccessed(HashMap data);

 
}
