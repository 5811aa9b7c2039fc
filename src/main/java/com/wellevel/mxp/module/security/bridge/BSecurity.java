/*
 * Bridges script-side crypto actions to an MSecurity instance. execute reads the action name and
 * JSON arguments, calls the matching encrypt, decrypt or init operation, and wraps the answer in a
 * PluginResult. setContext must run before execute, because it is the only place the MSecurity is
 * built, using the security section of the plugin configuration. Single remote values come back as
 * plain strings, remote lists as JSON arrays, and local actions as JSON objects that echo back the
 * callback names passed in.
 */
package com.wellevel.mxp.module.security.bridge;

import com.wellevel.mxp.module.security.MCryptoData;
import com.wellevel.mxp.module.security.MSecurity;
import com.solvador.api.MXPWrapperUtil;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.configuration.ConfigFactory;
import com.solvador.configuration.ConfigurationStore;
import com.solvador.log.LogUtil;
import com.solvador.log.MxpLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSecurity extends Plugin {

    private static final String KEY_FIELD = "key";
    private static final String SUCCESS_CALLBACK = "successCallBack";
    private static final String FAIL_CALLBACK = "failCallBack";
    private static final String DATA = "data";
    private static final String RESULT = "result";
    private static final String LOG_TAG = "Core";


    /**
     * Null until setContext builds it, then kept for the plugin's lifetime.
     */
    private MSecurity security;

    private ConfigurationStore config = null;

    /**
     * Fetches the configuration store that setContext later reads the security properties from.
     */
    public BSecurity() {
        config = ConfigFactory.getInstance(ctx);
    }

    /**
     * These private helpers each forward one-to-one to an MSecurity method; execute uses
     * decryptLocal and decryptLocalList and calls MSecurity directly for the other actions.
     */
    private MCryptoData encryptLocal(String data) {
        return security.encryptLocalData(data);

    }

    private MCryptoData decryptLocal(String data, String key) {
        return security.decryptLocalData(data, key);

    }

    private MCryptoData decryptLocalFile(String uri, String name, String key) {
        return security.decryptFile(uri, name, key);

    }


    private MCryptoData encryptLocalList(String[] datas) {
        return security.encryptAll(datas);
    }

    private MCryptoData decryptLocalList(String[] datas, String key) {
        return security.decryptAll(datas, key);
    }

    private String encryptRemote(String data) {
        return security.encryptWithSessionKey(data);
    }

    private boolean initLocalObject(String url) {
        return security.initLocalObject(url);
    }

    /**
     * The name initRemoteObject maps to postEncryptedRequest, not to a method of the same name.
     */
    private boolean initRemoteObject(String url, Map params) {
        return security.postEncryptedRequest(url, params);
    }

    private String[] encryptRemoteList(String[] datas) {
        return security.encryptAllWithSessionKey(datas);
    }

    private MCryptoData encryptLocalFile(String uri, String name) {
        return security.encryptFile(uri, name);
    }

    private String decryptRemote(String data) {
        return security.decryptWithSessionKey(data);
    }

    private String[] decryptRemoteList(String[] datas) {
        return security.decryptAllWithSessionKey(datas);
    }

    /**
     * Each constant's name() is used verbatim as a configuration property key, so renaming a
     * constant changes which property is read.
     */
    enum confKey {
        security, algorithm, mode, hash, publickey, publickeyServer, symmetrickeyServer, randomSeedAlgorithm, buffer
    }

    /**
     * Shared across calls: each single local or file action overwrites it with its latest result.
     */
    private MCryptoData cryptoResult;

    /**
     * Encrypt or Decrypt file or Data
     *
     * @param action The action to execute
     * @param args   JSONArry of arguments for the plugin.
     * @return A PluginResult object with serialized data.
     */
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result = null;
        LogUtil.log(LOG_TAG, action);
        PluginResult.Status status = PluginResult.Status.OK;
        // Stays empty for unrecognised actions, so those fall through to an OK result carrying an
        // empty string.
        String requestData = "";

        try {
            // 모듈 사용여부 체크
            boolean isUse = ConfigFactory.getInstance(ctx).hasPlugin(MXPWrapperUtil.pluginAction.Crypto.getPluginName());
            // The value is trimmed and lower-cased before comparison, so a setting of " TRUE "
            // reads as "true".
            String isEnable = ConfigFactory.getInstance(ctx).getPluginProperty(MXPWrapperUtil.pluginAction.Crypto.getPluginName(), "enable").trim().toLowerCase();

            // Without a Crypto entry in the configuration, every action answers NO_RESULT and
            // nothing is called.
            if (!isUse) {
                MxpLogger.getInstance()
                        .debug(MXPWrapperUtil.pluginAction.Crypto.getPluginName() + " " + MXPWrapperUtil.Error.disable.getMessage());
                result = new PluginResult(PluginResult.Status.NO_RESULT);
            } else {
                // An enable property of "true" or an empty one both count as enabled; any other
                // value, such as "false", falls to the NO_RESULT branch below.
                if ("true".equals(isEnable) || "".equals(isEnable)) {
                    if (action.equals("initRemoteObject")) {
                        // The second argument is an optional object of request parameters; an
                        // absent or empty object leaves params null.
                        JSONObject paramJson = args.optJSONObject(1);
                        Map<String, String> params = null;

                        if (null != paramJson && paramJson.length() > 0) {
                            params = new HashMap<String, String>();
                            for (Iterator iterator = paramJson.keys(); iterator.hasNext(); ) {
                                String key = (String) iterator.next();
                                // Every value is turned into a string, so {"id":5} becomes the
                                // entry id → "5".
                                params.put(key, (paramJson.get(key)).toString());
                            }
                        }

                        String url = args.optString(0);
                        // optString gives "" for a missing element and "null" for a JSON null, so
                        // both, like an empty string, are passed on as no URL.
                        if (url == null || url.equals("null") || url.equals("")) {
                            url = null;
                        }
                        // A false outcome marks the status ERROR, yet the text "false" is still
                        // returned as the data.
                        boolean jsonResult = security.postEncryptedRequest(url, params);
                        if (jsonResult != true) {
                            status = PluginResult.Status.ERROR;
                        }
                        requestData = Boolean.toString(jsonResult);

                    } else if (action.equals("initLocalObject")) {
                        String url = args.optString(0);
                        if (url == null || url.equals("null") || url.equals("")) {
                            url = null;
                        }
                        boolean jsonResult = security.initLocalObject(url);
                        if (jsonResult != true) {
                            status = PluginResult.Status.ERROR;
                        }
                        requestData = Boolean.toString(jsonResult);

                    } else if (action.equals("encryptRemoteData")) {
                        // getString throws JSONException when the argument is missing, which ends
                        // in a JSON_EXCEPTION result.
                        String plainText = args.getString(0);
                        requestData = security.encryptWithSessionKey(plainText);

                    } else if (action.equals("encryptRemoteDataList")) {
                        JSONArray datas = args.getJSONArray(0);
                        // The JSON array is copied element by element into a String array in the
                        // same order, because MSecurity takes plain arrays.
                        String[] stringList = new String[datas.length()];
                        for (int i = 0; i < datas.length(); i++) {
                            stringList[i] = datas.getString(i);
                        }
                        String[] list = security.encryptAllWithSessionKey(stringList);

                        // A null list from MSecurity yields a bare ERROR with no data.
                        if (list == null) {
                            return new PluginResult(PluginResult.Status.ERROR);
                        } else {

                            JSONArray resultArray = new JSONArray();

                            for (int i = 0; i < list.length; i++) {
                                resultArray.put(list[i]);
                            }
                            LogUtil.log(LOG_TAG, resultArray);
                            // Returns early, so the shared log-and-return at the end of the
                            // enabled branch is skipped for list actions.
                            return new PluginResult(status, resultArray);
                        }

                    } else if (action.equals("decryptRemoteData")) {
                        String plainText = args.getString(0);
                        requestData = security.decryptWithSessionKey(plainText);

                    } else if (action.equals("decryptRemoteDataList")) {

                        JSONArray datas = args.getJSONArray(0);
                        String[] stringList = new String[datas.length()];
                        for (int i = 0; i < datas.length(); i++) {
                            stringList[i] = datas.getString(i);
                        }
                        String[] list = security.decryptAllWithSessionKey(stringList);

                        if (list == null) {
                            return new PluginResult(PluginResult.Status.ERROR);
                        } else {
                            JSONArray resultArray = new JSONArray();
                            for (int i = 0; i < list.length; i++) {
                                resultArray.put(list[i]);
                            }
                            // Only the element count is logged here, not the decrypted values.
                            LogUtil.log(LOG_TAG, "count: " + list.length);
                            return new PluginResult(status, resultArray);
                        }

                    } else if (action.equals("encryptLocalData")) {
                        String plainText = args.getString(0);
                        // Arguments: [0] plain text, [1] success callback name, [2] failure
                        // callback name.
                        cryptoResult = security.encryptLocalData(plainText);

                        // An unsuccessful encryption returns a bare ERROR, whereas the local
                        // decrypt actions below still return OK with result false.
                        if (cryptoResult.result) {
                            JSONObject json1 = new JSONObject();

                            // The encrypted bytes travel as hex text, two characters per byte, so
                            // a 16-byte cipher text becomes 32 characters.
                            json1.put("data", cryptoResult.getStringData());
                            // Putting null on a JSONObject removes the name, so the "key" entry is
                            // absent from the reply.
                            json1.put("key", null);
                            json1.put("result", cryptoResult.result);
                            json1.put("successCallBack", args.getString(1));
                            json1.put("failCallBack", args.getString(2));
                            LogUtil.log(LOG_TAG, json1);
                            return new PluginResult(status, json1);
                        } else {
                            return new PluginResult(PluginResult.Status.ERROR);
                        }

                    } else if (action.equals("encryptLocalDataList")) {
                        JSONArray data1 = args.getJSONArray(0);
                        String[] stringList = new String[data1.length()];
                        for (int i = 0; i < data1.length(); i++) {
                            stringList[i] = data1.getString(i);
                        }
                        // The reply's result is set to true whenever a non-null MCryptoData comes
                        // back, regardless of its own flag.
                        MCryptoData list = security.encryptAll(stringList);

                        if (list == null) {
                            return new PluginResult(PluginResult.Status.ERROR);
                        } else {
                            JSONObject json1 = new JSONObject();

                            json1.put("data", list.datas);
                            json1.put("key", null);
                            json1.put("result", true);
                            json1.put("successCallBack", args.getString(1));
                            json1.put("failCallBack", args.getString(2));

                            return new PluginResult(status, json1);
                        }

                    } else if (action.equals("decryptLocalData")) {
                        // Arguments: [0] encrypted text, [1] key, [2] success callback name, [3]
                        // failure callback name.
                        cryptoResult = decryptLocal(args.getString(0), args.getString(1));

                        JSONObject json1 = new JSONObject();
                        if (cryptoResult.result) {
                            // Decrypted bytes are turned back into text with the platform default
                            // charset.
                            json1.put("data", new String(cryptoResult.data));
                        } else {
                            json1.put("data", null);
                        }
                        json1.put("result", cryptoResult.result);
                        json1.put("successCallBack", args.getString(2));
                        json1.put("failCallBack", args.getString(3));
                        LogUtil.log(LOG_TAG, "result: " + cryptoResult.result);
                        // The status is OK even when decryption failed, so the caller must check
                        // the result field.
                        return new PluginResult(status, json1);

                    } else if (action.equals("decryptLocalDataList")) {
                        JSONArray data1 = args.getJSONArray(0);
                        String[] stringList = new String[data1.length()];
                        for (int i = 0; i < data1.length(); i++) {
                            stringList[i] = data1.getString(i);
                        }
                        // Arguments: [0] array of encrypted strings, [1] key, [2] success
                        // callback, [3] failure callback; each item's outcome is in list.datas.
                        MCryptoData list = decryptLocalList(stringList, args.getString(1));

                        if (list == null) {
                            return new PluginResult(PluginResult.Status.ERROR);
                        } else {
                            JSONObject json1 = new JSONObject();

                            json1.put("data", list.datas);
                            json1.put("result", list.result);
                            json1.put("successCallBack", args.getString(2));
                            json1.put("failCallBack", args.getString(3));

                            return new PluginResult(status, json1);
                        }

                    } else if (action.equals("decryptLocalDataNoKey")) {
                        // Same as decryptLocalData but with a null key, so every later argument
                        // moves down one index: [1] success and [2] failure callback.
                        cryptoResult = decryptLocal(args.getString(0), null);

                        JSONObject json1 = new JSONObject();
                        if (cryptoResult.result) {
                            json1.put("data", new String(cryptoResult.data));
                        } else {
                            json1.put("data", null);
                        }
                        json1.put("result", cryptoResult.result);
                        json1.put("successCallBack", args.getString(1));
                        json1.put("failCallBack", args.getString(2));
                        LogUtil.log(LOG_TAG, "result: " + cryptoResult.result);
                        return new PluginResult(status, json1);

                    } else if (action.equals("decryptLocalDataListNoKey")) {
                        JSONArray data1 = args.getJSONArray(0);
                        String[] stringList = new String[data1.length()];
                        for (int i = 0; i < data1.length(); i++) {
                            stringList[i] = data1.getString(i);
                        }
                        // Here the key argument is dropped, so the callbacks sit at [1] and [2]
                        // instead of [2] and [3].
                        MCryptoData list = decryptLocalList(stringList, null);
                        if (list == null) {
                            return new PluginResult(PluginResult.Status.ERROR);
                        } else {
                            JSONObject json1 = new JSONObject();
                            json1.put("data", list.datas);
                            json1.put("key", null);
                            json1.put("result", list.result);
                            json1.put("successCallBack", args.getString(1));
                            json1.put("failCallBack", args.getString(2));
                            return new PluginResult(status, json1);
                        }

                    } else if (action.equals("encryptLocalFile")) {

                        // Arguments: [0] is passed as the uri, [1] as the name, [2] as the success
                        // callback name; no failure callback is read.
                        String encFile = args.getString(0);
                        String originFile = args.getString(1);

                        cryptoResult = security.encryptFile(encFile, originFile);

                        JSONObject resultExc = new JSONObject();

                        resultExc.put("key", cryptoResult.key);
                        resultExc.put("result", cryptoResult.result);
                        resultExc.put("successCallBack", args.getString(2));
                        // The shared field's flag is cleared after the JSON has copied it, so a
                        // later read of cryptoResult starts from false.
                        cryptoResult.result = false;
                        LogUtil.log(LOG_TAG, "result: " + resultExc.opt("result"));
                        return new PluginResult(status, resultExc);

                    } else if (action.equals("decryptLocalFile")) {

                        String encFile = args.getString(0);
                        String decFile = args.getString(1);
                        // Arguments: [0] uri, [1] name, [2] key, [3] success callback name.
                        cryptoResult = security.decryptFile(encFile, decFile, args.getString(2));

                        JSONObject resultExc = new JSONObject();

                        resultExc.put("result", cryptoResult.result);
                        resultExc.put("successCallBack", args.getString(3));

                        cryptoResult.result = false;
                        LogUtil.log(LOG_TAG, resultExc);

                        return new PluginResult(status, resultExc);

                    }

                    // For decryptRemoteData the action name is logged instead of the decrypted
                    // text; for other single-value actions the result text itself is logged.
                    LogUtil.log(LOG_TAG, "decryptRemoteData".equals(action) ? action : requestData);
                    // Reached by the init actions, the single remote actions and any unknown
                    // action, which gets OK with "".
                    result = new PluginResult(status, requestData);
                } else {
                    MxpLogger
                            .getInstance()
                            .debug(MXPWrapperUtil.pluginAction.Crypto.getPluginName() + " "
                                    + MXPWrapperUtil.Error.disable.getMessage());
                    // A configured but disabled plugin answers the same NO_RESULT as an
                    // unconfigured one.
                    result = new PluginResult(PluginResult.Status.NO_RESULT);
                }

            }
        } catch (JSONException e) {
            LogUtil.log(LOG_TAG, e);
            // Any missing or mistyped argument read with a get method lands here, replacing the
            // whole answer with JSON_EXCEPTION.
            result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        }
        return result;
    }

    @Override
    public void setContext(MxpActivity ctx) {
        super.setContext(ctx);
        // Builds MSecurity only on the first call; later calls only update the context in the
        // superclass.
        if (security == null) {
            // All eight values come from the plugin named "security" in the configuration, one
            // property per confKey name.
            String algo = config.getPluginProperty(confKey.security.name(), confKey.algorithm.name());
            String mode = config.getPluginProperty(confKey.security.name(), confKey.mode.name());
            String hash = config.getPluginProperty(confKey.security.name(), confKey.hash.name());
            String random = config.getPluginProperty(confKey.security.name(), confKey.randomSeedAlgorithm.name());
            String pubKey = config.getPluginProperty(confKey.security.name(), confKey.publickey.name());
            String pubKeyBuffer = config.getPluginProperty(confKey.security.name(), confKey.buffer.name());
            String pubKeyServer = config.getPluginProperty(confKey.security.name(), confKey.publickeyServer.name());
            String symmetricKeyServer = config.getPluginProperty(confKey.security.name(), confKey.symmetrickeyServer.name());
            // The context passed here is the one MSecurity keeps for its own work.
            security = new MSecurity(ctx, algo, mode, hash, random, pubKey, pubKeyBuffer, pubKeyServer, symmetricKeyServer);
        }
    }

}
