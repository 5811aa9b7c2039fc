package com.wellevel.mxp.module.auth;

import android.content.Context;

import com.wellevel.mxp.module.comm.http.MHttpManager;
import com.wellevel.mxp.module.security.MSecurity;
import com.solvador.command.device.DeviceUtil;
import com.solvador.configuration.ConfigFactory;
import com.solvador.configuration.ConfigurationStore;
import com.solvador.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Sends user data to the configured authentication server, encrypted with the session key from
 * MSecurity. Both requests are synchronous.
 */
public class MAuthentication {

    /**
     * Open API Properties conf Key and String
     */
    enum confKey {
        authentication, registServerUrl, loginServerUrl, security, algorithm, mode, hash, publickey, publickeyServer, symmetrickeyServer, randomSeedAlgorithm, buffer
    }

    /**
     * attributes
     */
    private static final String logTag = "Extension";
    private static final String defaultResponseCode = "responseCode";
    private static final String defaultResponse = "response";
    /**
     * Together with status, this forms the default response that result holds from the start of
     * each call until a server reply replaces it.
     */
    private static String def_retStr = "FFFF-FFFF-FFFF-FFFF";
    private static int status = 0;

    /**
     * fields
     */
    private Context context = null;
    private Map result = null;
    private ConfigurationStore configurationStore = null;
    private MHttpManager httpManager = null;
    private MSecurity security = null;

    /**
     * Leaves configurationStore and result null, so register and login can only be used on
     * instances built with a Context.
     */
    public MAuthentication() {

    }

    public MAuthentication(Context context) {
        // Seeds result with the default code and text, so an aborted request still returns a
        // filled map.
        resetResult();
        configurationStore = null;
        this.context = context;
        configurationStore = ConfigFactory.getInstance(context);
        // Fills DeviceUtil.uniqueId when nothing has yet: the requests send it as deviceId, and an
        // empty deviceId would abort them.
        new DeviceUtil(context);
    }

    /** Sets result to a fresh default response: status and def_retStr. */
    private void resetResult() {
        result = new HashMap();
        result.put(defaultResponseCode, status);
        result.put(defaultResponse, def_retStr);
    }

    private String getRegistUrl() {
        return configurationStore.getPluginProperty(confKey.authentication.name(), confKey.registServerUrl
                .name());
    }

    private String getLoginUrl() {
        return configurationStore.getPluginProperty(confKey.authentication.name(), confKey.loginServerUrl
                .name());
    }

    /* 회원 가입 및 갱신 */
    public final Map register(Map userInfo)
            throws UnsupportedEncodingException {

        //  1. security extension 생성 (handshaking)
        //   1)configuration information acquisition
        String algorithm = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.algorithm.name());
        // All eight settings are read on every call, but they only reach MSecurity when it is
        // first created; later calls reuse that instance.
        String mode = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.mode.name());
        String hash = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.hash.name());
        String randomSeedAlgorithm = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.randomSeedAlgorithm.name());
        String publicKey = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.publickey.name());
        String buffer = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.buffer.name());
        String publickeyServer = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.publickeyServer.name());
        String symmetrickeyServer = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.symmetrickeyServer.name());

        //   2) security extension instance creation & object initialize
        security = (security == null) ? new MSecurity(context, algorithm, mode,
                hash, randomSeedAlgorithm, publicKey, buffer, publickeyServer,
                symmetrickeyServer) : security;

        // http manager creation
        httpManager = (httpManager == null) ? new MHttpManager() : httpManager;

        // Each call starts from the default response, so a call that sends nothing or fails
        // before the server answers never returns an earlier call's result.
        resetResult();

        StringBuffer sb = new StringBuffer();

        // A null map is replaced, so register can be called without user data; login has no such
        // guard.
        if (userInfo == null) {
            userInfo = new HashMap();
        }
        // The device id is sent without separators; for example "AA:BB-CC" becomes "AABBCC". The
        // caller's map is changed in place.
        userInfo.put("deviceId", (DeviceUtil.uniqueId != null) ? DeviceUtil.uniqueId.replaceAll(":", "").replaceAll("-", "") : "");

        // HashMap iteration order is not defined, so the order of fields in the request string can
        // vary.
        Iterator i = userInfo.entrySet().iterator();

        // If the handshake fails, nothing is sent and the default response is returned.
        if (security.postEncryptedRequest(null, null)) {
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();

                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    // One empty String value aborts the whole request before anything is sent,
                    // returning the default response.
                    if (((String) value).length() == 0) {
                        return result;
                    }
                    // Only String values are sent, as key=value pairs each ended by ';', for
                    // example "a=1;b=2;".
                    sb.append(key + "=" + value + ";");
                }

            }
            /* 1. encrypt request string */
            String entityStr = sb.toString();
            entityStr = security.encryptWithSessionKey(entityStr);
            /* 2. post request */
            StringEntity se = new StringEntity(entityStr);
            httpManager.setRequestMethod("POST");
            httpManager.setPostData(se);

            httpManager.setRequestURL(configurationStore.getPluginProperty(
                    confKey.authentication.name(), confKey.registServerUrl.name()));
            HashMap httpResult = (HashMap) httpManager.requestSynchronous();
            // An empty or missing reply returns a fresh default map and leaves result unchanged
            // for later calls.
            if (httpResult == null || httpResult.size() == 0) {
                // a default response is returned without replacing the stored result
                Map emptyResult = new HashMap();
                emptyResult.put(defaultResponseCode, status);
                emptyResult.put(defaultResponse, def_retStr);
                return emptyResult;
            }

            // result is replaced before parsing. If the reply has no "response" entry, toString
            // throws and result keeps only the code.
            result = new HashMap();
            try {
                result.put(defaultResponseCode, httpResult.get(defaultResponseCode));
                result.put(defaultResponse, httpResult.get(defaultResponse).toString());
            } catch (Exception e) {
                LogUtil.log(logTag, e);
            }
        }
        return result;
    }

    /**
     * userInfo must not be null; the deviceId put runs before any guard.
     */
    public final Map login(Map userInfo) {

        //  1. security extension 생성 (handshaking)
        //   1)configuration information acquisition
        String algorithm = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.algorithm.name());
        String mode = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.mode.name());
        String hash = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.hash.name());
        String randomSeedAlgorithm = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.randomSeedAlgorithm.name());
        String publicKey = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.publickey.name());
        String buffer = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.buffer.name());
        String publickeyServer = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.publickeyServer.name());
        String symmetrickeyServer = configurationStore.getPluginProperty(
                confKey.security.name(), confKey.symmetrickeyServer.name());

        //   2) security extension instance creation & object initialize
        security = (security == null) ? new MSecurity(context, algorithm, mode,
                hash, randomSeedAlgorithm, publicKey, buffer, publickeyServer,
                symmetrickeyServer) : security;

        // http manager creation
        httpManager = (httpManager == null) ? new MHttpManager() : httpManager;
        // Each call starts from the default response (see register).
        resetResult();
        StringBuffer sb = new StringBuffer();

        userInfo.put("deviceId", (DeviceUtil.uniqueId != null) ? DeviceUtil.uniqueId.replaceAll(":", "").replaceAll("-", "") : "");

        Iterator i = userInfo.entrySet().iterator();

        if (security.postEncryptedRequest(null, null)) {
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();

                String key = (String) entry.getKey();
                Object value = entry.getValue();

                if (value instanceof String) {
                    if (((String) value).length() == 0) {
                        return result;
                    }
                    sb.append(key + "=" + value + ";");
                }
            }
            // Encryption, request and parsing failures are only logged; a failure before result is
            // replaced returns the default response set above.
            try {
                /* 1. encrypt request string */
                String entityStr = sb.toString();
                entityStr = security.encryptWithSessionKey(entityStr);
                /* 2. post request */
                StringEntity se = new StringEntity(entityStr);
                httpManager.setRequestMethod("POST");
                httpManager.setPostData(se);
                String url = configurationStore.getPluginProperty(confKey.authentication.name(), confKey.loginServerUrl.name());
                httpManager.setRequestURL(url);

                HashMap httpResult = (HashMap) httpManager.requestSynchronous();
                if (httpResult == null || httpResult.size() == 0) {
                    // a default response is returned without replacing the stored result
                    Map emptyResult = new HashMap();
                    emptyResult.put(defaultResponseCode, status);
                    emptyResult.put(defaultResponse, def_retStr);
                    return emptyResult;
                }
                result = new HashMap();
                result.put(defaultResponseCode, httpResult.get(defaultResponseCode));
                result.put(defaultResponse, httpResult.get(defaultResponse).toString());
            } catch (Exception e) {
                LogUtil.log(logTag, e);
            }
        }
        return result;
    }
}
