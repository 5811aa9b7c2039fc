package com.wellevel.mxp.module.hex;

import com.solvador.log.LogUtil;

/**
 * Static conversions between byte arrays and uppercase hex strings.
 */
public class HexUtil {
    
    private final static String logTag = "Core";

    /**
     * <p>
     * 주어진 데이터 버퍼를 모두 16진수로 변환한후 2자리로 이루어진 16진수 스트링을 생성한다.
     * </p>
     * <p>
     * <b>예제 :</b><br />
     * byte[] buffer = {0x00, (byte) 0xff};<br />
     * 16진수 변환시 ==> 00FF<br />
     * </p>
     * @param buffer 변환대상 버퍼
     * @return 주어진 데이터 버퍼를 모두 16진수로 변환한후 2자리로 이루어진 16진수 스트링
     */
    public static String toHex(byte[] buffer) {
        // A null buffer is not accepted here, because buffer.length is read before the null check
        // inside.
        return toHexRangeGrouped(buffer, 0, buffer.length, "", false);
    }

    /**
     * <p>
     * 주어진 버퍼를 지정된 길이만큼 여러개의 byte를 2자리씩 16진수로 변환한후 각각의 스트링을 이어붙여서 리턴한다. Swap은 처리하지 않음.<br/>
     * </p>
     * 
     * @param buffer 변환대상 버퍼
     * @param psntByte 변환시작 byte offset
     * @param nSize 변환 byte 길이
     * @param separator 변환시 추가될 스트링 (예를 들어 " " 를 지정하는 경우 변환한 스트링 사이에 " " 가 추가됨)
     * @return 주어진 버퍼의 지정된 길이만큼의 byte를 2자리씩 16진수로 변환한 값
     */
    private static String toHexRange(byte[] buffer, int psntByte, int nSize, String separator) {
        return toHexRangeGrouped(buffer, psntByte, nSize, separator, false);
    }

    /**
     * <p>
     * 주어진 버퍼를 지정된 길이만큼 여러개의 byte를 2자리씩 16진수로 변환한후 각각의 스트링을 이어붙여서 리턴한다.<br/>
     * 그룹화 옵션에 따라서 변환된 바이트 스트링에 그룹화 구분자 스트링을 적당히 삽입하여 가독성을 높인다.<br/>
     * 구분자는 각 그룹 앞에 삽입되며, 결과의 앞뒤 공백만 제거된다.<br/>
     * </p>
     * 
     * @param buffer 변환대상 버퍼
     * @param psntByte 변환시작 byte offset
     * @param nSize 변환 byte 길이
     * @param separator 변환시 추가될 스트링 (예를 들어 " " 를 지정하는 경우 변환한 스트링 사이에 " " 가 추가됨)
     * @param grouped true 이면 2 바이트마다, false 이면 1 바이트마다 구분자를 삽입
     * @return 주어진 버퍼의 지정된 길이만큼의 byte를 2자리씩 16진수로 변환한 값
     */
    private static String toHexRangeGrouped(byte[] buffer, int psntByte, int nSize, String separator, boolean grouped) {
        String returnString = "";
        if (buffer == null) {
            returnString = "";
        } else {
            if (separator == null) {
                separator = "";
            }
            StringBuffer ret = new StringBuffer();
            int iWordGroupCount = 0;
            // The loop walks backwards and inserts at the front, so the output keeps buffer order.
            // psntByte and nSize are not range-checked.
            for (int i = nSize - 1; i >= 0; i--) {
                String toHexString = Integer.toHexString(buffer[psntByte + i] & 0xff);
                ret.insert(0, toHexString);
                
                // Pads single-digit values: 0x0A gives "a", then "0a", which becomes "0A" after
                // toUpperCase.
                for (int j = toHexString.length(); j < 2; j++) {
                    ret.insert(0, "0");
                }
                iWordGroupCount++;

                // The separator goes before each byte, or before each pair when grouped. Pairs are
                // counted from the end, so grouped {0x00,0x11,0x22} with "_" gives "00_1122".
                if (!grouped) {
                    ret.insert(0, separator);
                } else if (grouped && 2 == iWordGroupCount) {
                    ret.insert(0, separator);
                }
                if (2 == iWordGroupCount) {
                    iWordGroupCount = 0;
                }
            }
            // trim removes only whitespace, so a " " separator loses its leading copy but "_"
            // keeps it.
            returnString = ret.toString().toUpperCase().trim();
        }
        return returnString;
    }

    /**
     * <p>
     * Byte 배열을 2자리씩 16진수로 변환하여 구분문자를 포함하는 String 객체를 생성한다.<br/>
     * ASCII로 표현할수 없는 데이터를 16진수로 변환하여 표현할때 유용하다.<br/>
     * </p>
     * <p>
     * <b>예제 :</b><br />
     * byte[] buffer = {0x00, (byte)0xFF};<br />
     * String separator = "_"; <br/>
     * 변환시 ==> _00_FF <br />
     * </p>
     * 
     * @param buffer Byte 배열
     * @param separator 변환된 16진수 값에 대해서 각 byte의 구분자 예) _
     * @return Byte 배열을 2자리씩 16진수로 변환하여 구분문자를 포함하는 String 객체
     */
    private static String toHexWithSeparator(byte[] buffer, String separator) {
        return toHexRangeGrouped(buffer, 0, buffer.length, separator, false);
    }

    /**
     * <p>
     * Byte 배열을 2자리씩 16진수로 변환하여 구분문자를 포함하는 String 객체를 생성한다.<br/>
     * ASCII로 표현할수 없는 데이터를 16진수로 변환하여 표현할때 유용하다.<br/>
     * grouped 값은 사용되지 않으며 항상 1 바이트마다 구분자를 삽입한다.<br/>
     * </p>
     * <p>
     * <b>예제 :</b><br />
     * byte[] buffer = {0x00, (byte)0xFF};<br />
     * String separator = "_"; <br/>
     * 변환시 ==> _00_FF <br/>
     * String separator = ""; <br/>
     * 변환시 ==> 00FF <br />
     * </p>
     * 
     * @param buffer Byte 배열
     * @param separator 변환된 16진수 값에 대해서 각 byte의 구분자 예) _
     * @param grouped 사용되지 않음
     * @return Byte 배열을 2자리씩 16진수로 변환하여 구분문자를 포함하는 String 객체
     */
    private static String toHexGroupedWithSeparator(byte[] buffer, String separator, boolean grouped) {
        return toHexRangeGrouped(buffer, 0, buffer.length, separator, false);
    }

    /**
     * <p>
     * 16진수로 이루어진 스트링을 byte 배열로 변환<br/>
     * </p>
     * <p>
     * <b>예제 :</b><br />
     * String hexString = "000102030A0B0C43"<br />
     * 변환시 ==> byte[] buffer = {0x00, 0x01, 0x02, 0x03, 0x0A, 0x0B, 0x0C, 0x43}; <br />
     * </p>
     * 
     * @param hexString 16진수 스트링
     * @return 지정된 16진수 스트링의 byte 배열 값
     */
    public static byte[] fromHex(String hexString) {
        byte[] buffer = null;
        // Null or empty input yields an empty array, never null.
        if (hexString == null || hexString.length() <= 0) {
            buffer = new byte[]{};
        } else {
            String strUpper = hexString.toUpperCase();
            StringBuffer rawBuffer = new StringBuffer();
            // Any character that is not a hex digit is dropped, so "0a:1b" reads as "0A1B".
            for (int index = 0; index < strUpper.length(); index++) {
                char cupper = strUpper.charAt(index);
                if ('0' <= cupper && cupper <= '9') {
                    rawBuffer.append(cupper);
                } else if ('A' <= cupper && cupper <= 'F') {
                    rawBuffer.append(cupper);
                }
            }

            // Parity check. An odd digit count gets a leading zero: "ABC" becomes "0ABC", which
            // gives {0x0A, (byte)0xBC}.
            if ((rawBuffer.length() / 2) << 1 != rawBuffer.length()) {
                rawBuffer.insert(0, "0");
            }
            String newStr = rawBuffer.toString();
            int bytelength = newStr.length() / 2;
            buffer = new byte[bytelength];
            for (int i = 0; i < buffer.length; i++) {
                int startIndex = i << 1;
                int endIndex = (i << 1) + 2;
                String strTmp = newStr.substring(startIndex, endIndex);
                try {
                    // Values above 7F wrap to negative bytes, so "FF" gives -1.
                    buffer[i] = (byte) Integer.parseInt(strTmp, 16);
                } catch (Exception e) {
                    LogUtil.log(logTag, e);
                }
            }
        }
        return buffer;
    }
}
