/*
 * Holds one crypto result: a key, a per-item JSON list, raw bytes and a success flag, with the
 * bytes also readable as hex.
 */
package com.wellevel.mxp.module.security;

import com.wellevel.mxp.module.hex.HexUtil;

import org.json.JSONArray;

public class MCryptoData {
    public String key;
    public JSONArray datas;
    public byte[] data;
    public boolean result;

    public byte[] getBinaryData() {
        return data;
    }

    public String getStringData() {
        return HexUtil.toHex(data);
    }

}
