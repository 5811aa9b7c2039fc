package com.wellevel.mxp.module.comm.socket;

/**
 * One item of a binary send: its value as text, its type ("byte" ... "byte[]"), the fixed length
 * of a byte[] (or ""), the type of a byte[]'s size prefix, the charset, the radix name ("hex",
 * "octal" or decimal) and the endian ("little" or big). SocketClient.encodeItems reads the fields.
 */
public final class DataItem {

    final String value;
    final String type;
    final String length;
    final String auxLength;
    final String charset;
    final String num_system;
    final String endian;

    public DataItem(String value, String type, String length, String auxLength, String charset, String num_system, String endian) {
        this.value = value;
        this.type = type;
        this.length = length;
        this.auxLength = auxLength;
        this.charset = charset;
        this.num_system = num_system;
        this.endian = endian;
    }
}
