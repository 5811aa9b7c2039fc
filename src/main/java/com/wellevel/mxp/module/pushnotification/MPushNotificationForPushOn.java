/*
 * Implements the push-plugin bridge for a C2DM/GCM setup. It requests a sender registration, PUTs
 * a device-registration JSON to a server, shows incoming pushes as notifications or opens their
 * activity directly, and forwards push extras to the web page as a JavaScript event. Most
 * operations report detail by replacing the shared returnData field, which callers read through
 * getResultData after the call. Registration runs through onUpdateRegistration: it resets
 * pushProtocol, fills in custom fields, then calls onDeviceTokenReceive to add the base fields and
 * send. The static multi flag, shared by all instances, decides whether notifications stack or
 * replace one another.
 */
package com.wellevel.mxp.module.pushnotification;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MPushNotificationForPushOn extends MXPPushPlugin implements
        MXPPushPluginForBridgeIF {

    private static final String PROJECT_NAME = "Extension";
    /**
     * Detail of the most recent operation that set it, shaped either as code and message or as
     * responseCode; each setter replaces it rather than merging into it.
     */
    private JSONObject returnData = null;
    /**
     * Static, so a value set through one instance governs notifications posted by every instance.
     */
    private static boolean multi = true;

    enum PushReceiveKey {
        AlertTitle, AlertText, Image, Sound
    }

    /**
     * Enum names are used verbatim as the JSON keys of the registration body.
     */
    enum PushRegKey {
        serviceId, deviceId, serviceType, serviceVersion, deviceToken,
        cleanOldRegistration, userGroupId, userId,
        custom1, custom2, custom3, custom4, custom5,
        tag
    }

    /**
     * Registration body built up across setRegistrationCustomInfo and makeJsonProtocol.
     * onUpdateRegistration replaces it with an empty object before each update, while a direct
     * onDeviceTokenReceive call adds to whatever it already holds.
     */
    JSONObject pushProtocol = new JSONObject();

    /**
     * Returns the package of the top activity in the most recent task, or null when the task list
     * is null or empty.
     */
    private String getCurrentTopTaskPackageName() {
        String currentTopTaskPackageName = null;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, which is enough to compare its top activity's
        // package with this app's package.
        List<ActivityManager.RunningTaskInfo> processList = activityManager.getRunningTasks(1);
        if (processList != null && !processList.isEmpty()) {
            ActivityManager.RunningTaskInfo processTaskInfo = processList.get(0);
            ComponentName topActivity = processTaskInfo.topActivity;
            currentTopTaskPackageName = topActivity.getPackageName();

            Log.w("appList", "cur activity = "+processTaskInfo.topActivity.toString());
        }

        return currentTopTaskPackageName;
    }

    private JSONObject getPushProtocol() {
        return pushProtocol;
    }

    /**
     * Writes the base fields into pushProtocol, with serviceType fixed to GCM and serviceVersion
     * taken from this app's installed versionName. It returns true whenever no exception is
     * thrown. Missing package info reaches the caller as NameNotFoundException.
     */
    private boolean makeJsonProtocol(String deviceToken, String deviceId, String serviceId) throws NameNotFoundException, JSONException {
        boolean result = false;

        String versionName = MXPApplication.getInstance().getPackageManager().getPackageInfo(MXPApplication.getInstance().getPackageName(), 0).versionName;
        pushProtocol.put(PushRegKey.serviceId.name(), serviceId);
        pushProtocol.put(PushRegKey.deviceId.name(), deviceId);
        pushProtocol.put(PushRegKey.deviceToken.name(), deviceToken);
        pushProtocol.put(PushRegKey.serviceType.name(), "GCM");

        pushProtocol.put(PushRegKey.serviceVersion.name(), versionName);

        result = true;

        return result;
    }

    /**
     * 서버에 등록 요청시 전송할 사용자 커스텀 정보 설정
     *
     * @param cusDatas
     * @throws JSONException
     */
    private boolean setRegistrationCustomInfo(JSONObject cusDatas) throws JSONException {
        // Copies the recognised keys to the top level of the body. cleanOldRegistration must read
        // as a boolean (true, false or those words as strings); otherwise JSONException
        // propagates, and onUpdateRegistration reports it as INVALID_CUSTOM_DATA_ERROR.
        if (cusDatas.has(PushRegKey.cleanOldRegistration.name())) {
            //true or false
            pushProtocol.put(PushRegKey.cleanOldRegistration.name(), cusDatas.getBoolean(PushRegKey.cleanOldRegistration.name()));
        }
        if (cusDatas.has(PushRegKey.userGroupId.name())) {
            pushProtocol.put(PushRegKey.userGroupId.name(), cusDatas.getString(PushRegKey.userGroupId.name()));
        }
        if (cusDatas.has(PushRegKey.userId.name())) {
            //사용자 id 값
            pushProtocol.put(PushRegKey.userId.name(), cusDatas.getString(PushRegKey.userId.name()));
        }
        if (cusDatas.has(PushRegKey.custom1.name())) {
            pushProtocol.put(PushRegKey.custom1.name(), cusDatas.getString(PushRegKey.custom1.name()));
        }
        if (cusDatas.has(PushRegKey.custom2.name())) {
            pushProtocol.put(PushRegKey.custom2.name(), cusDatas.getString(PushRegKey.custom2.name()));
        }
        if (cusDatas.has(PushRegKey.custom3.name())) {
            pushProtocol.put(PushRegKey.custom3.name(), cusDatas.getString(PushRegKey.custom3.name()));
        }
        if (cusDatas.has(PushRegKey.custom4.name())) {
            pushProtocol.put(PushRegKey.custom4.name(), cusDatas.getString(PushRegKey.custom4.name()));
        }
        if (cusDatas.has(PushRegKey.custom5.name())) {
            pushProtocol.put(PushRegKey.custom5.name(), cusDatas.getString(PushRegKey.custom5.name()));
        }

        // 나머지 Key와 Value는 tag 로 묶어서 보낸다.
        Iterator<String> allKeys = cusDatas.keys();
        // Every key not copied above goes into a nested tag object; for example
        // {"userId":"u1","team":"a"} gives userId at the top level and tag {"team":"a"}.
        JSONObject etcTag = new JSONObject();

        while (allKeys.hasNext()) {
            String key = allKeys.next();

            if (key.equals(PushRegKey.cleanOldRegistration.name()) || key.equals(PushRegKey.userGroupId.name()) || key.equals(PushRegKey.userId.name())) {
                //pass
            } else if (key.equals(PushRegKey.custom1.name()) || key.equals(PushRegKey.custom2.name()) || key.equals(PushRegKey.custom3.name()) || key.equals(PushRegKey.custom4.name()) || key.equals(PushRegKey.custom5.name())) {
                //pass
            } else {
                etcTag.put(key, cusDatas.get(key));
            }
        }

        // tag is always written, as an empty object when no keys are left over.
        pushProtocol.put(PushRegKey.tag.name(), etcTag);

        return true;
    }

    /**
     * 푸시 수신을 위한 서버 등록 요청
     * @param map
     */
    @Override
    public boolean onPushServerRegist(HashMap map) {
        boolean rtnValue = true;
        try {
            // Starts C2DM registration: the app extra is a PendingIntent built here to identify
            // this application, and sender comes from the map's SENDER_ID entry. True means only
            // that starting the service raised no exception; the registration outcome is not known
            // from this call.
            Intent registrationIntent = new Intent(
                    "com.google.android.c2dm.intent.REGISTER");
            // sets the app name in the intent
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(
                    context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
            registrationIntent.putExtra("sender",
                    (String) map.get("SENDER_ID"));
            context.startService(registrationIntent);


        } catch (Exception e) {
            rtnValue = false;
            LogUtil.log(PROJECT_NAME, e);
        }

        return rtnValue;
    }

    /**
     * 푸시 등록 정보 업데이트
     * @param appId
     * @param deviceToken
     * @param deviceId
     * @param serviceId
     * @param cusDatas
     * @param callbackIF
     * @param callbackIdentify
     */
    @Override
    public boolean onUpdateRegistration(String appId, String deviceToken,
                                        String deviceId, String serviceId, JSONObject cusDatas,
                                        MXPPushPluginForBridgeCallbackIF callbackIF,
                                        String callbackIdentify) {
        boolean result = false;

        try {

            // Checks run in order. Push disabled gives NOT_SUPPORT_ERROR, then an empty stored
            // MxpBaseProperties.deviceToken gives INVALID_DEVICE_TOKEN_ERROR; both return false
            // without a request. The stored token is what gets checked, while the deviceToken
            // argument is what gets sent.
            if(!MxpBaseProperties.pushUse) {
                //푸시 미사용일 경우
                JSONObject resultJson = new JSONObject();
                resultJson.put("code", PushRegErr.NOT_SUPPORT_ERROR.getCode());
                resultJson.put("message", PushRegErr.NOT_SUPPORT_ERROR.getMessage());

                returnData = resultJson;
                result = false;

            } else if(MxpBaseProperties.deviceToken == null || "".equals(MxpBaseProperties.deviceToken)){
                //device Token 값이 없을 경우
                JSONObject resultJson = new JSONObject();
                resultJson.put("code", PushRegErr.INVALID_DEVICE_TOKEN_ERROR.getCode());
                resultJson.put("message", PushRegErr.INVALID_DEVICE_TOKEN_ERROR.getMessage());

                returnData = resultJson;
                result = false;

            } else {
                //pushProtocol 초기화
                pushProtocol = null;
                // A fresh body per update keeps fields from an earlier registration from carrying
                // over. Custom fields are written first, and onDeviceTokenReceive then adds the
                // base fields on top.
                pushProtocol = new JSONObject();

                //custom data update
                boolean customUpdate = setRegistrationCustomInfo(cusDatas);

                //http request
                result = onDeviceTokenReceive(appId, deviceToken, deviceId, serviceId);
            }

        } catch(Throwable t) {
            t.printStackTrace();
            // Any failure lands here, including a null cusDatas, which fails at the first has
            // call. JSONException maps to INVALID_CUSTOM_DATA_ERROR and everything else to
            // UNKNOWN_ERROR; either way false is returned.
            PushRegErr err = (t instanceof JSONException) ? PushRegErr.INVALID_CUSTOM_DATA_ERROR : PushRegErr.UNKNOWN_ERROR;
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("code", err.getCode());
                resultJson.put("message", err.getMessage());
            } catch (JSONException jne) {
                jne.printStackTrace();
            }
            returnData = resultJson;
            result = false;
        }
        return result;
    }

    /**
     * Sends the registration body with PUT to the URL passed as appId. It succeeds only when
     * HttpUtil.isSuccessHttpCode accepts the status and the response JSON has body.result true.
     * Every completed request leaves returnData as a lone responseCode, success or not, so callers
     * tell the outcomes apart by the boolean.
     */
    @Override
    public boolean onDeviceTokenReceive(String appId, String deviceToken,
                                        String deviceId, String serviceId) {
        boolean isSuccess = false;

        MHttpManager devicRegistrationHttpManager = new MHttpManager();
        String requestMethod = "PUT";

        try {

            devicRegistrationHttpManager.setRequestMethod(requestMethod);
            devicRegistrationHttpManager.setRequestURL(appId);
            devicRegistrationHttpManager.setRequestHeader("Content-Type",
                    "application/json");

            JSONObject registrationProtocol = null;
            // makeJsonProtocol either returns true or throws, so the body here is always the
            // shared pushProtocol with the base fields just written.
            if (makeJsonProtocol(deviceToken, deviceId, serviceId)) {
                registrationProtocol = getPushProtocol();
            }

            if (registrationProtocol != null)
                MxpLogger.system("Push registration Request = "
                        + registrationProtocol.toString());

            StringEntity stringEntity = new StringEntity(
                    registrationProtocol.toString(), "utf-8");
            devicRegistrationHttpManager.setPostData(stringEntity);

            HashMap<String, Object> resultMap = devicRegistrationHttpManager
                    .requestSynchronous();
            if (resultMap != null)
                MxpLogger.system("Push registration Response = " + resultMap.toString());
            int responseCode = (Integer) resultMap
                    .get("responseCode");
            // A rejected status skips parsing of the response entirely and stores just the status.
            if (HttpUtil.isSuccessHttpCode(responseCode)) {
                if (resultMap.containsKey("response")) {
                    String responseString = (String) resultMap
                            .get("response");
                    if (responseString != null && !"".equals(responseString)) {
                        JSONObject registrationResponseJson = new JSONObject(
                                responseString);
                        if (registrationResponseJson.has("body")) {
                            JSONObject body = registrationResponseJson
                                    .getJSONObject("body");
                            // A body without result makes getBoolean throw. That case, like a
                            // response that is not JSON, is reported below as
                            // INVALID_CUSTOM_DATA_ERROR.
                            if (body.getBoolean("result") == true) {
                                isSuccess = true;

                                JSONObject resultJson = new JSONObject();
                                resultJson.put("responseCode", responseCode);

                                returnData = resultJson;

                            }
                        }
                    }
                }
                // Covers an accepted status whose response is missing or empty, lacks a body, or
                // reports result false.
                if (!isSuccess) {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("responseCode", responseCode);

                    returnData = resultJson;
                }

            } else {
                JSONObject resultJson = new JSONObject();
                resultJson.put("responseCode", responseCode);

                returnData = resultJson;
            }

        } catch (UnsupportedEncodingException uee) {
            // A failure to encode the body is reported with the same custom-data error code as
            // JSON failures.
            uee.printStackTrace();
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("code", PushRegErr.INVALID_CUSTOM_DATA_ERROR.getCode());
                resultJson.put("message", PushRegErr.INVALID_CUSTOM_DATA_ERROR.getMessage());
            } catch (JSONException jne) {
                jne.printStackTrace();
            }

            returnData = resultJson;
            isSuccess = false;

        } catch (JSONException je) {
            je.printStackTrace();
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("code", PushRegErr.INVALID_CUSTOM_DATA_ERROR.getCode());
                resultJson.put("message", PushRegErr.INVALID_CUSTOM_DATA_ERROR.getMessage());
            } catch (JSONException jne) {
                jne.printStackTrace();
            }

            returnData = resultJson;
            isSuccess = false;

        } catch (NameNotFoundException nnfe) {
            nnfe.printStackTrace();
            JSONObject resultJson = new JSONObject();
            try {
                // Unlike the other error paths, this one stores the UNKNOWN_ERROR code under
                // responseCode and adds no message.
                resultJson.put("responseCode", MXPPushPluginForBridgeIF.PushRegErr.UNKNOWN_ERROR.getCode());
            } catch (JSONException jne) {
                jne.printStackTrace();
            }
            returnData = resultJson;
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Push Notification 수신시 진행하는 동작
     * @param intent
     * @param activity
     * @param pushIconName
     */
    @Override
    public boolean onPushMessageReceive(Intent intent, Class activity, String pushIconName) {
        // Builds a notification from the push intent's extras and posts it, or launches the target
        // activity at once when this app's package is on top of the most recent task. Any
        // exception is logged and the method still returns true.
        try {
            android.app.NotificationManager notiManager = (android.app.NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            android.app.Notification note = new android.app.Notification();
            int icon = 0;

            String pushResourceName = pushIconName;
            // Drops everything from the last dot on, so push.png becomes push.
            if (pushResourceName.contains(".")) {
                pushResourceName = pushResourceName
                        .substring(0, pushResourceName
                                .lastIndexOf("."));
            }

            // With a null type, getIdentifier resolves only a name that carries its type, such as
            // drawable/push. A result of 0 means not found, and the drawable named icon is used
            // instead.
            int pushIcon = context.getResources().getIdentifier(
                    pushResourceName, null,
                    context.getPackageName());
            if (pushIcon > 0) {
                icon = pushIcon;
            } else {
                int defalutDrawableId = context
                        .getResources().getIdentifier("icon",
                                "drawable", context.getPackageName());
                icon = defalutDrawableId;
            }

            String stringImageName = intent
                    .getStringExtra(PushReceiveKey.Image.name());
            // An Image extra that names an existing drawable overrides the icon chosen above; an
            // unknown name keeps that icon.
            if (stringImageName != null
                    && stringImageName.length() > 0) {
                if (stringImageName.contains(".")) {
                    stringImageName = stringImageName
                            .substring(0, stringImageName
                                    .lastIndexOf("."));
                }

                int imageIcon = context.getResources()
                        .getIdentifier(stringImageName, "drawable",
                                context.getPackageName());
                if (imageIcon > 0) {
                    icon = imageIcon;
                }
            }

            // The default notification sound is used unless the Sound extra names a raw resource.
            // For example, Sound beep.mp3 resolves raw/beep and becomes an android.resource URI
            // built from its numeric id.
            Uri alertSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String stringSoundName = intent
                    .getStringExtra(PushReceiveKey.Sound.name());
            if (stringSoundName != null
                    && stringSoundName.length() > 0) {
                if (stringSoundName.contains(".")) {
                    stringSoundName = stringSoundName
                            .substring(0, stringSoundName
                                    .lastIndexOf("."));
                }

                int soundId = context.getResources().getIdentifier(
                        stringSoundName, "raw",
                        context.getPackageName());
                if (soundId > 0) {
                    alertSoundUri = Uri.parse("android.resource://"
                            + context.getPackageName() + "/"
                            + soundId);
                }
            }

            note.icon = icon;

            note.tickerText = intent
                    .getStringExtra(PushReceiveKey.AlertTitle.name());
            note.when = System.currentTimeMillis();
            // FLAG_NO_CLEAR keeps the notification in place when the user clears all
            // notifications.
            note.flags = android.app.Notification.FLAG_NO_CLEAR;

            AudioManager audio = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            // Ringer mode picks at most one alert: silent gives neither sound nor vibration,
            // vibrate adds only the default vibration, and normal plays the chosen sound.
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    // 무음 모드에서는 소리나 진동이 울리지 않는다.
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    note.defaults |= android.app.Notification.DEFAULT_VIBRATE;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    note.sound = alertSoundUri;
                    break;
            }


            if (activity == null) {
                activity = android.app.Notification.class;
            }

            Intent pushIntent = new Intent(context, activity);
            // The push's own extras travel with the launch intent, and isPush marks the launch as
            // coming from a push.
            pushIntent.putExtras(intent.getExtras());
            pushIntent.putExtra("isPush", true);
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            int notificationId = 0;

            // With multi off, every push uses id 0, so each new notification and its PendingIntent
            // replace the previous ones. With multi on, the id is the current time in milliseconds
            // narrowed to int, giving each push its own entry and request code.
            if (multi == true) {
                notificationId = (int) System.currentTimeMillis();
            }

            // The notification id rides along in the extras under pushNotificationId, so the
            // opened side can hand it to deletePushNotificationData.
            pushIntent.putExtra(CALLBACK_NOTIFICATION_ID, notificationId);

            PendingIntent contentIntent = PendingIntent
                    .getActivity(context, notificationId, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // When the app is already in front, the activity is started immediately and no
            // notification is posted.
            if (context.getPackageName().equals(getCurrentTopTaskPackageName())) {
                contentIntent.send();
            } else {

                note.setLatestEventInfo(context, intent.getStringExtra(PushReceiveKey.AlertTitle
                        .name()), intent.getStringExtra(PushReceiveKey.AlertText.name()), contentIntent);
                notiManager.notify(notificationId, note);

            }
        } catch (Exception e) {
            LogUtil.log(PROJECT_NAME, e);
        }

        return true;
    }

    /**
     * Turns the intent extras into a JSON object, leaving out the isNewIntent, isPush and
     * loadUrlTimeoutValue markers, and passes it to the page as a push message event. A null
     * bundle or any other failure is logged, and true is returned regardless.
     */
    @Override
    public boolean onPushMessageNotify(MXPBaseActivity activity, Intent intent) {
        LogUtil.log(PROJECT_NAME, "excutePushNotificationCB Called ");

        try {

            JSONObject sendJson = new JSONObject();

            Bundle bundle = intent.getExtras();

            Set<String> outSetKeys = bundle.keySet();

            for (String outKey : outSetKeys) {
                if (outKey.equals("isNewIntent") || outKey.equals("isPush")
                        || outKey.equals("loadUrlTimeoutValue")) {
                    //do not put
                } else {
                    sendJson.put(outKey, bundle.get(outKey));
                }
            }

            String sendJsonString = sendJson.toString();

            LogUtil.log(PROJECT_NAME, "pushNotificationCallBack(" + sendJsonString + ")");

            // Every % in the script, including inside payload values, is written as %25; for
            // example, a value 50% reaches sendJavascript as 50%25.
            activity.sendJavascript(("Mxp.fireMessageEvent('push', " + sendJsonString + ", false);").replace("%", "%25")
            );

        } catch (JSONException e) {
            LogUtil.log(PROJECT_NAME, e);
        } catch (Exception e) {
            LogUtil.log(PROJECT_NAME, e);
        }

        return true;
    }

    private final static String CALLBACK_NOTIFICATION_ID ="pushNotificationId";

    /**
     * When push is disabled, returnData gets the error nested under an error key rather than the
     * flat code and message used elsewhere, and false is returned. Otherwise the notification with
     * the given id is cancelled.
     */
    @Override
    public boolean deletePushNotificationData(
            int notificationIdForNeedToDelete) {

        boolean result = false;
        try {
            if(!MxpBaseProperties.pushUse) {
                //푸시 미사용일 경우
                JSONObject resultJson = new JSONObject();
                JSONObject errorJson = new JSONObject();
                errorJson.put("code", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getCode());
                errorJson.put("message", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getMessage());
                resultJson.put("error", errorJson);

                returnData = resultJson;
            } else {
                NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notiManager.cancel(notificationIdForNeedToDelete);

                result = true;
            }

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Always returns false. returnData ends holding PUSH_NOT_SUPPORT_FUNCTION_ERROR, since that
     * assignment follows the push-disabled one.
     */
    @Override
    public boolean getPushNoticationNumber() {

        // 지원하지 않는 기능으로 응답한다.

        try {
            if(!MxpBaseProperties.pushUse) {
                //푸시 미사용일 경우
                JSONObject resultJson = new JSONObject();
                resultJson.put("code", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getCode());
                resultJson.put("message", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getMessage());

                returnData = resultJson;
            }

            JSONObject resultJson = new JSONObject();
            resultJson.put("code", MXPPushPluginForBridgeIF.PushRegErr.PUSH_NOT_SUPPORT_FUNCTION_ERROR.getCode());
            resultJson.put("message", MXPPushPluginForBridgeIF.PushRegErr.PUSH_NOT_SUPPORT_FUNCTION_ERROR.getMessage());

            returnData = resultJson;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Follows the same pattern as getPushNoticationNumber: number is not used and false is always
     * returned.
     */
    @Override
    public boolean setPushBadgeNumber(int number) {

        // 지원하지 않는 기능으로 응답한다.

        try {
            if(!MxpBaseProperties.pushUse) {
                //푸시 미사용일 경우
                JSONObject resultJson = new JSONObject();
                resultJson.put("code", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getCode());
                resultJson.put("message", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getMessage());

                returnData = resultJson;
            }

            JSONObject resultJson = new JSONObject();
            resultJson.put("code", MXPPushPluginForBridgeIF.PushRegErr.PUSH_NOT_SUPPORT_FUNCTION_ERROR.getCode());
            resultJson.put("message", MXPPushPluginForBridgeIF.PushRegErr.PUSH_NOT_SUPPORT_FUNCTION_ERROR.getMessage());

            returnData = resultJson;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Cancels every notification this app has posted, or stores NOT_SUPPORT_ERROR and returns
     * false when push is disabled.
     */
    @Override
    public boolean deleteAllPushNotificationData() {

        boolean result = false;
        try {

            if(!MxpBaseProperties.pushUse) {
                //푸시 미사용일 경우
                JSONObject resultJson = new JSONObject();
                resultJson.put("code", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getCode());
                resultJson.put("message", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getMessage());

                returnData = resultJson;
            } else {
                NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notiManager.cancelAll();

                result = true;
            }

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns whatever the last writer stored. onPushServerRegist and a successful
     * deletePushNotificationData do not write it, so after them this still shows an earlier call's
     * result.
     */
    @Override
    public JSONObject getResultData() {
        return returnData;
    }

    /**
     * Changes the static multi flag for all later notifications. With push disabled the flag is
     * left as it is and NOT_SUPPORT_ERROR is stored.
     */
    @Override
    public boolean setPushMultiNotification(boolean multi) {
        boolean result = false;

        try {

            if(!MxpBaseProperties.pushUse) {
                //푸시 미사용일 경우
                JSONObject resultJson = new JSONObject();
                resultJson.put("code", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getCode());
                resultJson.put("message", MXPPushPluginForBridgeIF.PushRegErr.NOT_SUPPORT_ERROR.getMessage());

                returnData = resultJson;
            } else {
                MPushNotificationForPushOn.multi = multi;
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
