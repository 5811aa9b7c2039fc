/*
 * Connects a push-messaging plugin interface to Android. It registers the device with a configured
 * registration server over HTTP and turns incoming push intents into status-bar notifications or
 * direct activity launches. It also forwards a tapped push to the web layer as a JavaScript event
 * and manages saved push records through MPushNotificationFeedback. Registration builds the shared
 * pushProtocol JSON in two steps: onUpdateRegistration resets it and adds the caller's custom
 * data, then sendToThirdServer adds the device and service fields and posts it asynchronously.
 * Most bridge methods report details through the shared returnData field, which getResultData
 * hands back, and the asynchronous HTTP callbacks overwrite that field later. setContext must run
 * first, because it creates the feedback store that several methods use.
 */
package com.wellevel.mxp.module.pushnotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.wellevel.mxp.module.comm.callback.RequestCallback;
import com.wellevel.mxp.module.comm.http.MHttpManager;
import com.solvador.MXPApplication;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MxpBaseProperties;
import com.solvador.log.LogUtil;
import com.solvador.log.MxpLogger;
import com.solvador.nativeapi.push.MXPPushPlugin;
import com.solvador.nativeapi.push.MXPPushPluginForBridgeCallbackIF;
import com.solvador.nativeapi.push.MXPPushPluginForBridgeIF;
import com.solvador.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class description : MPush Push Notification Module
 */
public class MPushNotification extends MXPPushPlugin implements MXPPushPluginForBridgeIF {

    /**
     * Tag passed to LogUtil.log by every logging call in this class.
     */
    private static final String PROJECT_NAME = "Extension";
    /**
     * Channel id used for notifications on API 26 and later. The same id is passed to
     * createNotificationChannel and to the builder so that they match.
     */
    private static final String PUSH_CHANNEL_ID = "push";
    /**
     * Static, so one setting covers every instance for the life of the process. When true, each
     * push gets its own notification id and PendingIntent request code. When false, every push
     * uses id 0 and replaces the previous one.
     */
    private static boolean multi = true;
    /**
     * Holds the outcome of the most recent call, or of the most recent HTTP callback: either an
     * {"error":{...}} object, a server response, or a count. Asynchronous callbacks can replace it
     * after the calling method has already returned.
     */
    JSONObject returnData = null;    // for  getResultData
    /**
     * Created in setContext. Methods that dereference it throw until setContext has run.
     */
    MPushNotificationFeedback mPushFeedback = null;

    /**
     * Constant names are read verbatim as intent extra keys (for example "AlertTitle"), so
     * renaming a constant changes the push payload key it reads.
     */
    enum PushReceiveKey {
        AlertTitle, AlertText, Image, Sound
    }

    /**
     * PUSH Registration Key List
     * serviceId        : Service Id
     * deviceId            : Device id
     * serviceType        : push service type (GCM)
     * serviceVersion    : application version (versionName)
     * deviceToken        : device token
     * cleanOldRegistration: whether to remains existing device
     * <p/>
     * #custom info
     * userGroupId        : user info
     * userId            :
     * custom1            :
     * custom2            :
     * custom3            :
     * custom4            :
     * custom5            :
     * tag                :
     */
    enum PushRegKey {
        /**
         * Constant names are used verbatim as JSON keys in the registration body sent to the
         * server.
         */
        serviceId, deviceId, serviceType, serviceVersion, deviceToken, cleanOldRegistration, userGroupId, userId, custom1, custom2, custom3, custom4, custom5, tag
    }


    /**
     * Registration body shared by setRegistrationCustomInfo, makeJsonProtocol and
     * sendToThirdServer. Keys stay in it until onUpdateRegistration replaces the object.
     */
    JSONObject pushProtocol = new JSONObject();


    /**
     * byte array to int
     * byteLength>4
     *
     * @param bRefArr byte array
     * @return int value
     */
    private int byteArrayToInt(byte[] bRefArr) {
        // The buffer allocated here is not read. The value is built from the bRefArrTmp copy
        // below.
        @SuppressWarnings("unused") ByteBuffer byteBuff = ByteBuffer.allocate(4);
        byte bRefArrTmp[] = new byte[4];

        // Right-aligns the input into 4 bytes: leading slots are zero-filled and only the last
        // four input bytes are kept. For {0x01,0x02}, slots 0 and 1 get 0, slot 2 gets bRefArr[0]
        // and slot 3 gets bRefArr[1], giving 0x00000102 = 258. A 6-byte input uses bytes 2..5, and
        // an empty array yields 0.
        for (int i = 0; i < bRefArrTmp.length; i++) {
            if (bRefArr.length + i < bRefArrTmp.length) {
                bRefArrTmp[i] = 0;
            } else {
                bRefArrTmp[i] = bRefArr[bRefArr.length + i - bRefArrTmp.length];
            }
        }
        ByteBuffer buff_Unsigned = ByteBuffer.wrap(bRefArrTmp);
        // Big-endian makes the last input byte the least significant one. A top byte of 0x80 or
        // more gives a negative int, because getInt is signed.
        buff_Unsigned.order(ByteOrder.BIG_ENDIAN);

        int unsignedValue = buff_Unsigned.getInt();
        return unsignedValue;
    }

    /**
     * @return registered PUSH protocol data
     */
    private JSONObject getPushProtocol() {
        // Returns the live field, not a copy, so callers see and change the same object.
        return pushProtocol;
    }

    /**
     * GCM Server for Message
     *
     * @param gcmServerName received Server
     * @return true GCM Server Protocol false is The Other
     */
    private boolean isPushMessageMine(String gcmServerName) {
        boolean ret = false;

        // The configured project number may hold several comma-separated values. Only the first is
        // compared with the sender.
        String strSrcSender = MxpBaseProperties.gcmProjectNumber;
        if (strSrcSender == null) {
            return false;
        }
        if ("".equals(strSrcSender)) {
            return false;
        }
        if (gcmServerName == null) {
            return false;
        }
        if ("".equals(gcmServerName)) {
            return false;
        }

        String[] arrPushSysNumber = null;
        // trim removes outer spaces only. For "123, 456" the entries are "123" and " 456", and
        // only an exact "123" matches.
        arrPushSysNumber = strSrcSender.trim().split(",");
        if (arrPushSysNumber != null) {
            if (arrPushSysNumber[0].equals(gcmServerName)) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean isSendDirectly() {
        boolean result = false;

        // getRunningTasks(1) asks for the single most recent task. On newer platforms it may
        // return only the caller's own tasks.
        ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);

        if (taskList != null && !taskList.isEmpty()) {
            ActivityManager.RunningTaskInfo info = taskList.get(0);
            String runningActivityPackageName = info.topActivity.getPackageName();
            String topActivityClassName = info.topActivity.getClassName();
            String rootActivityClassName = info.baseActivity.getClassName();

            // True when the visible activity is also the task's root, e.g. an app with one
            // activity open in the foreground.
            boolean isTopActivity = topActivityClassName.equals(rootActivityClassName);

            boolean isRunningPackageIsMyApp = runningActivityPackageName.equals(context.getPackageName());

            // Both conditions must hold. With a second activity pushed on top, or another app in
            // front, the push goes to the notification bar instead.
            if (isTopActivity && isRunningPackageIsMyApp) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;

    }

    /**
     * Writes the device and service fields into the shared pushProtocol. Custom keys added earlier
     * stay in place, and same-named keys are overwritten. The method returns true on every path
     * that completes, and throws if the package info lookup or a put fails.
     */
    private boolean makeJsonProtocol(String deviceToken, String deviceId, String serviceId) throws PackageManager.NameNotFoundException, JSONException {
        boolean ret = true;

        // versionName of the running package is sent as serviceVersion. A lookup failure surfaces
        // as NameNotFoundException, which sendToThirdServer catches.
        String versionName = MXPApplication.getInstance().getPackageManager().getPackageInfo(MXPApplication.getInstance().getPackageName(), 0).versionName;

        pushProtocol.put(PushRegKey.serviceId.name(), serviceId);
        pushProtocol.put(PushRegKey.deviceId.name(), deviceId);
        pushProtocol.put(PushRegKey.deviceToken.name(), deviceToken);

        pushProtocol.put(PushRegKey.serviceType.name(), "GCM");
        pushProtocol.put(PushRegKey.serviceVersion.name(), versionName);

        return ret;
    }

    /**
     * Posts pushProtocol as JSON to thirdServerUrl and reports the outcome through
     * pushCallBack.sendResult(success, callBackId) and returnData. The callback is only notified
     * when both pushCallBack and callBackId are non-null, which they are not on the
     * auto-registration path.
     */
    private void sendToThirdServer(
            String thirdServerUrl, String deviceToken, String deviceId, String serviceId, final MXPPushPluginForBridgeCallbackIF pushCallBack, final String callBackId) {
        // Returns without a callback or a returnData change when push is disabled or no project
        // number is configured.
        if (!MxpBaseProperties.pushUse) {
            return;
        }

        if (MxpBaseProperties.gcmProjectNumber == null || "".equals(MxpBaseProperties.gcmProjectNumber)) {
            return;
        }

        MHttpManager httpMgr = new MHttpManager();

        try {
            httpMgr.setRequestMethod("POST");
            httpMgr.setRequestURL(thirdServerUrl);
            httpMgr.setRequestHeader("Content-Type", "application/json");

            // This local variable shadows the field but refers to the same object, because
            // makeJsonProtocol returns true on every path that completes.
            JSONObject pushProtocol = (makeJsonProtocol(deviceToken, deviceId, serviceId) ? getPushProtocol() : null);
            if (pushProtocol != null) {
                MxpLogger.system("Push registration Request = " + pushProtocol.toString());
            }

            // The body is encoded as UTF-8. An UnsupportedEncodingException from this constructor
            // is reported below as INVALID_CUSTOM_DATA_ERROR.
            StringEntity reqStrEntity = new StringEntity(pushProtocol.toString(), "utf-8");
            httpMgr.setPostData(reqStrEntity);

            // The callback runs after this method has returned, so returnData only reflects the
            // server's answer once sendResult has fired.
            httpMgr.executeAsync(new RequestCallback() {
                @Override
                public void requestFailed(HashMap responseMap) {

                    try {

                        // A transport failure is stored as {"error":{"code","message"}} with
                        // CONNECTION_ERROR.
                        JSONObject errorObj = new JSONObject();
                        JSONObject detailObj = new JSONObject();
                        errorObj.put("code", PushRegErr.CONNECTION_ERROR.getCode());
                        errorObj.put("message", PushRegErr.CONNECTION_ERROR.getMessage());
                        detailObj.put("error", errorObj);
                        returnData = detailObj;
                        if (pushCallBack != null && callBackId != null) {
                            pushCallBack.sendResult(false, callBackId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestReceiveDataSize(HashMap responseMap, int totalSize,
                                                   int currentSize, int percent) {
                }

                @Override
                public void requestSendDataSize(HashMap responseMap, int totalSize, int currentSize, int percent) {

                }

                @Override
                public void requestSuccessed(HashMap responseMap) {
                    try {
                        if (responseMap != null) {
                            MxpLogger.system("Push registration Response = " + responseMap.toString());
                        }
                        // Configure response message Http
                        if (HttpUtil.isSuccessHttpCode(((Integer) responseMap.get("responseCode")))) {
                            // successful
                            if (responseMap.containsKey("response")) {
                                String responseStr = (String) responseMap.get("response");
                                // A non-JSON body throws JSONException and is reported as
                                // UNKNOWN_ERROR.
                                JSONObject response = new JSONObject(responseStr);
                                returnData = response;

                                // A 2xx reply that still carries an "error" key counts as failure.
                                // The server's JSON is left in returnData.
                                if (response.has("error")) {

                                    if (pushCallBack != null && callBackId != null) {
                                        pushCallBack.sendResult(false, callBackId);
                                    }
                                } else {
                                    // set Feedback Url
                                    if (response.has("feedback-url")) {
                                        String newFeedbackUrl = response.getString("feedback-url");
                                        String currentFeedbackUrl = mPushFeedback.getFeedbackUrl();
                                        // The feedback URL is replaced only when the new value is
                                        // non-empty and differs from the stored one. An empty
                                        // value leaves the old URL in place.
                                        if (!("".equals(newFeedbackUrl))) {
                                            if (!(newFeedbackUrl.equals(currentFeedbackUrl))) {
                                                mPushFeedback.setFeedbackUrl(newFeedbackUrl);
                                            }
                                        }
                                    }
                                    if (pushCallBack != null && callBackId != null) {
                                        pushCallBack.sendResult(true, callBackId);
                                    }
                                }

                            } else {
                                // With no "response" key, the whole response map itself is exposed
                                // as JSON detail.
                                JSONObject detailObj = new JSONObject(responseMap);
                                returnData = detailObj;
                                if (pushCallBack != null && callBackId != null) {
                                    pushCallBack.sendResult(false, callBackId);
                                }
                            }
                        } else {
                            //fail
                            if (responseMap.containsKey("response")) {
                                String responseStr = (String) responseMap.get("response");
                                JSONObject detailObj = new JSONObject(responseStr);
                                returnData = detailObj;

                                if (pushCallBack != null && callBackId != null) {
                                    pushCallBack.sendResult(false, callBackId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // responses that cannot be handled are reported as failure
                        try {
                            // Catches any runtime or parsing failure inside the success handler.
                            // returnData is set to UNKNOWN_ERROR and failure is reported.
                            JSONObject errorObj = new JSONObject();
                            JSONObject detailObj = new JSONObject();
                            errorObj.put("code", PushRegErr.UNKNOWN_ERROR.getCode());
                            errorObj.put("message", PushRegErr.UNKNOWN_ERROR.getMessage());
                            detailObj.put("error", errorObj);
                            returnData = detailObj;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (pushCallBack != null && callBackId != null) {
                            pushCallBack.sendResult(false, callBackId);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            LogUtil.log(PROJECT_NAME, e);
            // A JSON build failure before the request is sent is reported as
            // INVALID_CUSTOM_DATA_ERROR, and no HTTP call is made.
            JSONObject errorObj = new JSONObject();
            JSONObject detailObj = new JSONObject();
            try {
                errorObj.put("code", PushRegErr.INVALID_CUSTOM_DATA_ERROR.getCode());
                errorObj.put("message", PushRegErr.INVALID_CUSTOM_DATA_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
                if (pushCallBack != null && callBackId != null) {
                    pushCallBack.sendResult(false, callBackId);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.log(PROJECT_NAME, e);
            JSONObject errorObj = new JSONObject();
            JSONObject detailObj = new JSONObject();
            try {
                errorObj.put("code", PushRegErr.INVALID_CUSTOM_DATA_ERROR.getCode());
                errorObj.put("message", PushRegErr.INVALID_CUSTOM_DATA_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
                if (pushCallBack != null && callBackId != null) {
                    pushCallBack.sendResult(false, callBackId);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.log(PROJECT_NAME, e);
            JSONObject errorObj = new JSONObject();
            JSONObject detailObj = new JSONObject();
            try {
                // Unlike the other branches, this error object carries a "responseCode" key and no
                // "message".
                errorObj.put("responseCode", PushRegErr.UNKNOWN_ERROR.getCode());
                detailObj.put("error", errorObj);
                returnData = detailObj;
                if (pushCallBack != null && callBackId != null) {
                    pushCallBack.sendResult(false, callBackId);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Device registration for the server, if the user wants to update the information added
     *
     * @param customData Custom Information
     * @return result
     * @throws JSONException if a custom value has the wrong type
     */
    private boolean setRegistrationCustomInfo(JSONObject customData) throws JSONException {
        // Copies known custom keys to the top level of pushProtocol and puts every other key into
        // a nested "tag" object. Returns true on every path that completes. A value that
        // getBoolean or getString cannot convert throws JSONException, and a null customData
        // throws NullPointerException; onUpdateRegistration catches both.
        boolean ret = true;

        if (customData.has(PushRegKey.cleanOldRegistration.name()))
            pushProtocol.put(PushRegKey.cleanOldRegistration.name(), customData.getBoolean(PushRegKey.cleanOldRegistration.name()));

        if (customData.has(PushRegKey.userGroupId.name()))
            pushProtocol.put(PushRegKey.userGroupId.name(), customData.getString(PushRegKey.userGroupId.name()));

        if (customData.has(PushRegKey.userId.name()))
            pushProtocol.put(PushRegKey.userId.name(), customData.getString(PushRegKey.userId.name()));

        if (customData.has(PushRegKey.custom1.name()))
            pushProtocol.put(PushRegKey.custom1.name(), customData.getString(PushRegKey.custom1.name()));
        if (customData.has(PushRegKey.custom2.name()))
            pushProtocol.put(PushRegKey.custom2.name(), customData.getString(PushRegKey.custom2.name()));
        if (customData.has(PushRegKey.custom3.name()))
            pushProtocol.put(PushRegKey.custom3.name(), customData.getString(PushRegKey.custom3.name()));
        if (customData.has(PushRegKey.custom4.name()))
            pushProtocol.put(PushRegKey.custom4.name(), customData.getString(PushRegKey.custom4.name()));
        if (customData.has(PushRegKey.custom5.name()))
            pushProtocol.put(PushRegKey.custom5.name(), customData.getString(PushRegKey.custom5.name()));

        // Example: {"userId":"u1","lang":"ko"} puts userId at the top level and sets tag to
        // {"lang":"ko"}. Any key outside the eight listed ones, including a serviceId, lands in
        // tag.
        Iterator<String> tempIterator = customData.keys();
        String strTempKey = null;
        JSONObject tagObj = new JSONObject();
        while (tempIterator.hasNext()) {
            strTempKey = tempIterator.next();
            if (strTempKey.equals(PushRegKey.cleanOldRegistration.name())) {
                continue;
            } else if (strTempKey.equals(PushRegKey.userGroupId.name())) {
                continue;
            } else if (strTempKey.equals(PushRegKey.userId.name())) {
                continue;
            } else if (strTempKey.equals(PushRegKey.custom1.name())) {
                continue;
            } else if (strTempKey.equals(PushRegKey.custom2.name())) {
                continue;
            } else if (strTempKey.equals(PushRegKey.custom3.name())) {
                continue;
            } else if (strTempKey.equals(PushRegKey.custom4.name())) {
                continue;
            } else if (strTempKey.equals(PushRegKey.custom5.name())) {
                continue;
            } else {
                tagObj.put(strTempKey, customData.get(strTempKey));
            }
        }
        // "tag" is written every time, even as an empty object when no other keys were given.
        pushProtocol.put(PushRegKey.tag.name(), tagObj);


        return ret;
    }


    @Override
    public boolean deleteAllPushNotificationData() {
        // Clears every saved push record first. Status-bar notifications are cancelled only when
        // the feedback store reports success.
        boolean result = false;

        try {
            // With push disabled, this returns false and leaves NOT_SUPPORT_ERROR in returnData.
            if (!MxpBaseProperties.pushUse) {
                JSONObject detailObj = new JSONObject();
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", PushRegErr.NOT_SUPPORT_ERROR.getCode());
                errorObj.put("message", PushRegErr.NOT_SUPPORT_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
                return result;
            }

            result = mPushFeedback.clearAll();
            if (result == true) {
                NotificationManager mNotificationManager;
                mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
            } else {
                result = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    @Override
    public boolean deletePushNotificationData(int id) {
        boolean result = false;

        try {
            if (!MxpBaseProperties.pushUse) {
                JSONObject detailObj = new JSONObject();
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", PushRegErr.NOT_SUPPORT_ERROR.getCode());
                errorObj.put("message", PushRegErr.NOT_SUPPORT_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
                return result;
            }

            // The notification is cancelled only when the saved record was removed.
            result = mPushFeedback.removeSavedPushData(String.valueOf(id));
            if (result == true) {
                NotificationManager mNotificationManager;
                mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(id);
            } else {
                result = false;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public boolean getPushNoticationNumber() {
        // On success, returnData becomes {"pushNotificationNumber": n} and the method returns
        // true. Any exception leaves false.
        boolean result = false;

        try {
            if (!MxpBaseProperties.pushUse) {
                JSONObject detailObj = new JSONObject();
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", PushRegErr.NOT_SUPPORT_ERROR.getCode());
                errorObj.put("message", PushRegErr.NOT_SUPPORT_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
            }

            // The count comes from the feedback store, not from the system notification manager.
            int totalPushNumber = mPushFeedback.getRemainingNotificationCount();

            JSONObject detailObj = new JSONObject();
            detailObj.put("pushNotificationNumber", totalPushNumber);

            returnData = detailObj;

            result = true;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getResultData() {
        // Returns the shared field, not a copy, so it reflects whichever call or HTTP callback
        // wrote last.
        return returnData;
    }


    @Override
    public boolean onDeviceTokenReceive(String thirdServerUrl, String deviceToken, String deviceId, String serviceId) {

        if (MxpBaseProperties.autoRegistration) {
            sendToThirdServer(thirdServerUrl, deviceToken, deviceId, serviceId, null, null);
        }
        return true;
    }

    /**
     * The notification bar in the push information to process
     *
     * @param activity push receiving activity
     * @param intent   push receiving intent
     * @return true or false
     */
    @Override
    public boolean onPushMessageNotify(MXPBaseActivity activity, Intent intent) {
        // Builds a JSON payload from the launching intent's extras and fires it into the page as a
        // "push" message event. Exceptions are only logged, and the method returns true on every
        // path.
        LogUtil.log(PROJECT_NAME, "excutePushNotificationCB Called ");
        try {
            JSONObject payload = new JSONObject();
            Set<String> bundleDataKey = intent.getExtras().keySet();
            for (String key : bundleDataKey) {
                // Skips the internal flags this code adds or uses, such as "isPush" set in
                // onPushMessageReceive, so the page receives only the push's own fields.
                if (!(key.equals("isNewIntent") || key.equals("isPush") || key.equals("loadUrlTimeoutValue"))) {
                    payload.put(key, intent.getExtras().get(key));
                }
            }

            String pushPayload = payload.toString();

            LogUtil.log(PROJECT_NAME, "pushNotificationCallBack(" + pushPayload + ")");

            // The payload is embedded as a JavaScript object literal in the call text.
            String callBackStr = "Mxp.fireMessageEvent('push', " + pushPayload + ", false);";
            // Each % is rewritten as %25 before the text is handed to sendJavascript.
            activity.sendJavascript(callBackStr.replace("%", "%25"));

        } catch (JSONException e) {
            LogUtil.log(PROJECT_NAME, e);
        } catch (Exception e) {
            LogUtil.log(PROJECT_NAME, e);
        }
        return true;
    }

    /**
     * To deliver a push notification intent
     *
     * @param intent       push receiving intent
     * @param runActivity  Activity to be executed
     * @param iconFileName receiving application resources
     * @return true or false
     */
    @Override
    public boolean onPushMessageReceive(Intent intent, Class runActivity, String iconFileName) {
        //GCM
        if (intent.hasExtra("from")) {
            // Check Push System to request
            if (isPushMessageMine(intent.getStringExtra("from"))) {
                // Only GCM messages from the configured sender that have no "type" extra are
                // shown. Any other intent is ignored, and true is still returned.
                if ((intent.getStringExtra("type")) == null) {
                    try {

                        NotificationManager notificationManager;
                        Notification notification;
                        PendingIntent pendingIntent;

                        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                        notification = new Notification();

                        String iconFileTitle = "";

                        int nResourceId = 0;
                        // default ICON
                        int nSmall_Resourceid = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
                        // Strips only the last extension, so "my.icon.png" becomes "my.icon". A
                        // null iconFileName throws here and is caught below.
                        if (iconFileName.contains(".")) {
                            iconFileTitle = iconFileName.substring(0, iconFileName.lastIndexOf("."));
                        } else {
                            iconFileTitle = iconFileName;
                        }
                        // No default type is given, so iconFileName must carry its own type
                        // prefix, such as "drawable/app_icon", or the lookup returns 0.
                        nResourceId = context.getResources().getIdentifier(iconFileTitle, null, context.getPackageName());
                        if (nResourceId > 0) {
                            nSmall_Resourceid = nResourceId;
                        }

                        String optionImage = intent.getStringExtra(PushReceiveKey.Image.name());
                        if (optionImage != null) {
                            int small_resourceid = nSmall_Resourceid;
                            // An empty Image value keeps the current icon. A name with no matching
                            // drawable falls back to it as well.
                            if (optionImage.length() > 0) {
                                // image for notification setting
                                String optionIconTitle = "";
                                if (optionImage.contains(".")) {
                                    optionIconTitle = optionImage.substring(0, optionImage.lastIndexOf("."));
                                } else {
                                    optionIconTitle = optionImage;
                                }
                                small_resourceid = context.getResources().getIdentifier(optionIconTitle, "drawable", context.getPackageName());

                                if (!(small_resourceid > 0)) {
                                    small_resourceid = nSmall_Resourceid;
                                }

                            }

                            // Change icon
                            nSmall_Resourceid = small_resourceid;

                        }


                        // This Uri defaults to the system notification sound and is replaced only
                        // when the Sound extra names an existing raw resource.
                        Uri small_resourceid = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        int nSetSound_Resourceid = 0;

                        String optionAlert = intent.getStringExtra(PushReceiveKey.Sound.name());
                        if (optionAlert != null) {
                            small_resourceid = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            if (optionAlert.length() > 0) {
                                // Alert for notification setting
                                String optionSoundTitle = "";
                                if (optionAlert.contains(".")) {
                                    optionSoundTitle = optionAlert.substring(0, optionAlert.lastIndexOf("."));
                                } else {
                                    optionSoundTitle = optionAlert;
                                }
                                nSetSound_Resourceid = context.getResources().getIdentifier(optionSoundTitle, "raw", context.getPackageName());

                                if (nSetSound_Resourceid > 0) {
                                    small_resourceid = Uri.parse("android.resource://" + context.getPackageName() + "/" + nSetSound_Resourceid);
                                }
                            }
                        }

                        String alertTitle = intent.getStringExtra(PushReceiveKey.AlertTitle.name());
                        if (alertTitle == null) {
                            // Without an AlertTitle extra, the application label is used as both
                            // the title and the ticker.
                            alertTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
                        }

                        notification.icon = nSmall_Resourceid;
                        notification.tickerText = alertTitle;
                        notification.when = System.currentTimeMillis();


                        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                        // Silent mode adds neither sound nor vibration. Vibrate mode adds only the
                        // default vibration. Normal mode adds only the chosen sound.
                        switch (audio.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                notification.defaults |= Notification.DEFAULT_VIBRATE;
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                notification.sound = small_resourceid;
                                break;
                        }

                        //receive the intent is sent to the application process
                        Class ActivityPushReceiveProcess = null;
                        if (runActivity == null) {
                            ActivityPushReceiveProcess = (Class) Notification.class;
                        } else {
                            ActivityPushReceiveProcess = runActivity;
                        }

                        //Intent to process the received information.
                        Intent processIntent = new Intent(context, ActivityPushReceiveProcess);
                        // All push extras are copied to the launched activity, plus isPush=true,
                        // which onPushMessageNotify later filters out of the page payload.
                        processIntent.putExtras(intent.getExtras());
                        processIntent.putExtra("isPush", true);
                        // SINGLE_TOP delivers the intent to an existing top instance of the
                        // activity instead of creating a new one.
                        processIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        processIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        int pushNotificationId = 0;
                        if (multi) {
                            // The cast keeps the low 32 bits of the millisecond clock, which may
                            // be negative. Pushes in different milliseconds get different ids, so
                            // their notifications and PendingIntents do not replace each other.
                            pushNotificationId = (int) System.currentTimeMillis();
                            processIntent.putExtra("pushNotificationId", pushNotificationId);
                        } else {
                            processIntent.putExtra("pushNotificationId", 0);
                        }

                        // The request code equals the notification id. With multi off, both are 0,
                        // so FLAG_UPDATE_CURRENT refreshes the single shared PendingIntent's
                        // extras with the newest push.
                        pendingIntent = PendingIntent.getActivity(context, pushNotificationId, processIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        boolean directlySend = isSendDirectly();
                        // When this app's root activity is in front, the activity is launched at
                        // once and no notification is posted. The payload is still saved below.
                        if (directlySend == true) {
                            pendingIntent.send();
                        } else {
                            // Add intent to the top of the notification bar (from API 26 on, through a channel).
                            Notification.Builder builder = new Notification.Builder(context).setSmallIcon(notification.icon)
                                    .setTicker(notification.tickerText).setWhen(notification.when).setDefaults(notification.defaults)
                                    .setSound(notification.sound).setContentTitle(alertTitle)
                                    .setContentText(intent.getStringExtra(PushReceiveKey.AlertText.name())).setContentIntent(pendingIntent);
                            // From API 26 a notification needs a channel. Creating the channel
                            // again with the same id on later pushes is accepted by the platform.
                            if (Build.VERSION.SDK_INT >= 26) {
                                notificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
                                        context.getPackageManager().getApplicationLabel(context.getApplicationInfo()), NotificationManager.IMPORTANCE_DEFAULT));
                                builder.setChannelId(PUSH_CHANNEL_ID);
                            }
                            // The builder result replaces the hand-filled Notification, carrying
                            // over its icon, ticker, time, defaults and sound.
                            notification = builder.build();


                            // Show notification in the notification bar
                            notificationManager.notify(pushNotificationId, notification);
                        }

                        // save push data to file
                        if (MxpBaseProperties.usePushFeedback) {

                            // All extras are saved, unfiltered, under the same pushNotificationId
                            // string that deletePushNotificationData uses.
                            JSONObject payload = new JSONObject();
                            Set<String> bundleDataKey = intent.getExtras().keySet();
                            for (String key : bundleDataKey) {
                                payload.put(key, intent.getExtras().get(key));
                            }
                            mPushFeedback.receivedPushDataSaveToFile(String.valueOf(pushNotificationId), payload);

                        }


                    } catch (Exception e) {
                        LogUtil.log(PROJECT_NAME, e);
                    }

                }

            }
        }
        return true;
    }


    /**
     * Registration GCM push the server
     *
     * @param extraInfoValue (key:value) Registration Information
     * @return true || false
     */
    @Override
    public boolean onPushServerRegist(HashMap extraInfoValue) {
        // Starts a C2DM registration request with the SENDER_ID from the map.
        boolean ret = true;

        // Registration GCM push server
        if (MxpBaseProperties.pushUse) {
            // The registration request is sent only when push is enabled and SENDER_ID is present.
            if (extraInfoValue.containsKey("SENDER_ID")) {
                try {

                    Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                    // The C2DM service's package (Google Services Framework): service intents must be explicit.
                    registrationIntent.setPackage("com.google.android.gsf");
                    // sets the app name in the intent
                    registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent()
                            .putExtra("test", "thisIs Test"), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    // A SENDER_ID value that is not a String throws ClassCastException here, which
                    // the catch below handles.
                    String startSenderId = (String) extraInfoValue.get("SENDER_ID");
                    if (!"".equals(startSenderId)) {
                        registrationIntent.putExtra("sender", startSenderId);
                        context.startService(registrationIntent);
                    }
                } catch (Exception e) {
                    LogUtil.log(PROJECT_NAME, e);
                    // False (the handler and C2DMControlService read it as failure) only when the
                    // request threw. Started, push off, or SENDER_ID missing or empty give true.
                    ret = false;
                }

            }

        }
        return ret;
    }

    @Override
    public boolean onUpdateRegistration(String thirdServerUrl, String deviceToken, String deviceId, String serviceId, JSONObject customData, MXPPushPluginForBridgeCallbackIF pushCallBack, String callBackId) {
        boolean result = false;
        try {

            // With push disabled or no stored token, this returns false with NOT_SUPPORT_ERROR or
            // INVALID_DEVICE_TOKEN_ERROR in returnData, and no request is made.
            if (MxpBaseProperties.pushUse == false) {
                JSONObject errorObj = new JSONObject();
                JSONObject detailObj = new JSONObject();
                errorObj.put("code", PushRegErr.NOT_SUPPORT_ERROR.getCode());
                errorObj.put("message", PushRegErr.NOT_SUPPORT_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
                return result;
            }


            // The check reads the stored MxpBaseProperties.deviceToken, while the request body
            // uses the deviceToken argument.
            if (MxpBaseProperties.deviceToken == null || "".equals(MxpBaseProperties.deviceToken)) {
                JSONObject errorObj = new JSONObject();
                JSONObject detailObj = new JSONObject();

                errorObj.put("code", PushRegErr.INVALID_DEVICE_TOKEN_ERROR.getCode());
                errorObj.put("message", PushRegErr.INVALID_DEVICE_TOKEN_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
                return result;
            }

            pushProtocol = null;
            // A fresh object drops custom keys left from an earlier registration. Custom data must
            // be added before sendToThirdServer, because makeJsonProtocol only adds fields to it.
            pushProtocol = new JSONObject();
            setRegistrationCustomInfo(customData);
            sendToThirdServer(thirdServerUrl, deviceToken, deviceId, serviceId, pushCallBack, callBackId);

            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void setContext(Context context) {
        // Passes the context to the base class, whose context field the notification and activity
        // lookups in this class use. Each call replaces the feedback store with a new instance
        // bound to the given context.
        super.setContext(context);
        mPushFeedback = new MPushNotificationFeedback(context);

    }

    @Override
    public boolean setPushBadgeNumber(int nBadgeNumber) {
        // Returns false on every path and leaves PUSH_NOT_SUPPORT_FUNCTION_ERROR in returnData,
        // overwriting the NOT_SUPPORT_ERROR set when push is disabled.
        boolean result = false;

        try {

            if (!MxpBaseProperties.pushUse) {
                JSONObject detailObj = new JSONObject();
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", PushRegErr.NOT_SUPPORT_ERROR.getCode());
                errorObj.put("message", PushRegErr.NOT_SUPPORT_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
            }

            JSONObject detailObj = new JSONObject();
            JSONObject errorObj = new JSONObject();
            errorObj.put("code", PushRegErr.PUSH_NOT_SUPPORT_FUNCTION_ERROR.getCode());
            errorObj.put("message", PushRegErr.PUSH_NOT_SUPPORT_FUNCTION_ERROR.getMessage());
            detailObj.put("error", errorObj);
            returnData = detailObj;

            // Initialization Dock icon notification count
            // not supported in Android


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result = false;
    }

    @Override
    public boolean setPushMultiNotification(boolean isMultiNotification) {
        boolean result = false;

        try {

            // With push disabled, the flag is left unchanged and the method returns false with
            // NOT_SUPPORT_ERROR in returnData.
            if (!MxpBaseProperties.pushUse) {
                JSONObject detailObj = new JSONObject();
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", PushRegErr.NOT_SUPPORT_ERROR.getCode());
                errorObj.put("message", PushRegErr.NOT_SUPPORT_ERROR.getMessage());
                detailObj.put("error", errorObj);
                returnData = detailObj;
            } else {
                this.multi = isMultiNotification;
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
