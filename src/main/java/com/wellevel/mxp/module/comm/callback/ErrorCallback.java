package com.wellevel.mxp.module.comm.callback;

/**
 * Single-method listener for request errors, given type, code and message.
 */
public interface ErrorCallback {

   /**
    * <p>
    * request 처리 중 오류가 발생한 경우
    * <br/>
    * </p>
    * 
    * @param type 오류 유형
    * @param error 발생된 오류코드
    * @param msg 오류 메시지
    */
   void onFailure(int type, int error, String msg);
}
