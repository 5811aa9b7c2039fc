package com.wellevel.mdm.client;

import android.content.Context;

/**
 * MDM과 FuncApp 간의 인증모듈
 * 
 * <pre>
 * Note : Permission 호출 시, 전송되는 데이터에 대한 변질을 방지하는 기능.
 * 개발자가 따로 구현하도록 한다.( 전송 시에 byte를 조작 or Encrypt.. 등등)
 * 기본적인 예제에서는 Plain String으로 전송하도록 한다.
 * </pre>
 * 
 */
public class MDMClientAuthManager {

    /**
     * 기능App에서 전송할 데이터를 암호화. 기본 구현은 입력 문자열을 그대로 반환한다.
     * 
     * <pre>
     * 암호화 알고리즘은 개발자 권장.
     * </pre>
     */
    public static String getEncryptString(Context context, String normalString) {
        return normalString;
    }

    /**
     * DeviceON에서 전송받은 데이터를 복호화. 기본 구현은 입력 문자열을 그대로 반환한다.
     * <pre>
     * 암호화 알고리즘은 개발자 권장.
     * </pre>
     */
    public static String getDecryptString(Context context, String encryptString) {
        return encryptString;
    }

}
