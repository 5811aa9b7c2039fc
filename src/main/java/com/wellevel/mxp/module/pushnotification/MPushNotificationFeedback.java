/*
 * Queues push-feedback records in one preference store and uploads them in batches of at most ten
 * as a JSON POST to a URL kept in that same store under FEEDBACK_URL_KEY, while a second store
 * holds received push payloads by key. Callers save records with makeFeedbackDataSaveToFile and
 * set the URL with setFeedbackUrl before sendPushFeedbackData can send anything.
 * sendPushFeedbackData calls getFeedbackDatas, which records the keys of the batch in the
 * feedbackKey field. Only after a successful response are exactly those keys deleted, and a full
 * batch starts another round. A failed send leaves the records in place for a later call.
 */
package com.wellevel.mxp.module.pushnotification;

import android.content.Context;

import com.wellevel.mxp.module.comm.http.MHttpManager;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.device.DeviceUtil;
import com.solvador.log.MxpLogger;
import com.solvador.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPushNotificationFeedback {
    /**
     * Stored in the same store as the feedback records, so getFeedbackDatas strips this entry, and
     * a record key equal to it would overwrite the URL.
     */
    public final static String FEEDBACK_URL_KEY = "feedback-url";
    /**
     * Keys of the batch last read by getFeedbackDatas, in the same order as the JSON array it
     * returned; sendPushFeedbackData deletes these after a successful upload and then sets the
     * field to null.
     */
    private String[] feedbackKey;
    private final String PROTOCOL_VER = "1.1";
    /**
     * Caps one batch: with 13 stored records the first round sends 10 and the follow-up round
     * sends the other 3.
     */
    private final int MAX_VAL = 10;

    private MPushFeedbackPrefManager mPushPref = null;
    private MPushReceivePrefManager mPushReceivedPref = null;
    Context context;

    public enum pushFeedbackKey {
        version, deviceId, appId, platformName, platformType, appOpenDateTime, appOpenType, trackingId, remainingNotificationCount, feedback
    }

    public final int OPEN_TYPE_NORMAL_OPEN = 0;
    public final int OPEN_TYPE_PUSH_OPEN = 1;
    public final int OPEN_TYPE_PUSH_OPEN_BACK_FORE = 2;

    public MPushNotificationFeedback(Context context) {
        mPushPref = null;
        mPushReceivedPref = null;
        this.context = context;
        mPushPref = MPushFeedbackPrefManager.getInstance(this.context);
        mPushReceivedPref = MPushReceivePrefManager.getInstance(this.context);
    }

    /**
     * Builds the next batch by parsing each stored value's text as a JSON object, in the map's key
     * iteration order, and sizes feedbackKey to the smaller of the record count and 10. A value
     * that is not a JSON object ends the loop early, and the records parsed before it stay in the
     * returned array.
     */
    private synchronized JSONArray getFeedbackDatas() {
        JSONArray tempfeedbackArray = new JSONArray();

        //all get
        Map<String, ?> pushFeedbackDatas = mPushPref.getAll();

        //remove url data
        pushFeedbackDatas.remove(FEEDBACK_URL_KEY);

        if (pushFeedbackDatas != null) {
            try {
                Set<String> all = pushFeedbackDatas.keySet();
                Iterator<String> it = all.iterator();

                //최대 10개만 보냄.
                if (all.size() > MAX_VAL) {
                    feedbackKey = new String[MAX_VAL];
                } else {
                    feedbackKey = new String[all.size()];
                }

                int keyIdx = 0;
                while (it.hasNext() && keyIdx < MAX_VAL) {
                    String feedbackKeyValue = it.next();
                    feedbackKey[keyIdx] = feedbackKeyValue;
                    JSONObject feedbackTemp = new JSONObject(pushFeedbackDatas.get(feedbackKeyValue).toString());

                    tempfeedbackArray.put(feedbackTemp);

                    keyIdx++;
                }

            } catch (JSONException jne) {
                jne.printStackTrace();
            }
        }
        return tempfeedbackArray;
    }


    /**
     * 수신한 푸시 정보 전부 삭제
     */
    public boolean clearAll() {
        // Clears only the received-push store; queued feedback records and the feedback URL are
        // untouched.
        return mPushReceivedPref.clearAll();
    }

    /**
     * feedback url 값
     */
    public String getFeedbackUrl() {
        return mPushPref.getAttribute(FEEDBACK_URL_KEY);
    }

    /**
     * 저장된 피드백 데이터를 feedback url 로 전송
     */
    public synchronized boolean sendPushFeedbackData() {
        String feedbackURL = getFeedbackUrl();
        boolean result = false;
        // A null or empty URL skips sending entirely, so stored records remain and false is
        // returned.
        if (feedbackURL == null || "".equals(feedbackURL)) {
            //이 경우는 지금까지 받은 Push 데이터셋을 파일로 저장만 하고 전송하지 않는다.
        } else {
            try {
                MHttpManager pushFeedbackHttpManager = new MHttpManager();
                String requestMethod = "POST";

                pushFeedbackHttpManager.setRequestMethod(requestMethod);
                pushFeedbackHttpManager.setRequestURL(feedbackURL);
                pushFeedbackHttpManager.setRequestHeader("Content-Type", "application/json");

                JSONObject tmpData = new JSONObject();

                // Envelope fields are written on every attempt, and the batch itself goes under
                // the feedback key only when it is non-empty.
                tmpData.put(pushFeedbackKey.version.name(), PROTOCOL_VER); // 피드백 프로토콜 버전
                tmpData.put(pushFeedbackKey.deviceId.name(), DeviceUtil.getDeviceId());
                tmpData.put(pushFeedbackKey.appId.name(), MxpBaseProperties.appId);
                tmpData.put(pushFeedbackKey.platformType.name(), DeviceUtil.getPlatformType());
                tmpData.put(pushFeedbackKey.platformName.name(), DeviceUtil.platformName);

                JSONArray sendFeedbackDatas = getFeedbackDatas();
                MxpLogger.system("feedback count = " + sendFeedbackDatas.length());
                MxpLogger.system("feedback Request = " + sendFeedbackDatas.toString());

                // With no stored records no request is made and the method returns false.
                if (sendFeedbackDatas.length() != 0) {
                    tmpData.put(pushFeedbackKey.feedback.name(), sendFeedbackDatas); // feedback 데이터

                    StringEntity stringEntity = new StringEntity(tmpData.toString(), "utf-8");

                    MxpLogger.system("Push feedback Request = "+tmpData.toString());
                    pushFeedbackHttpManager.setPostData(stringEntity);

                    HashMap<String, Object> resultMap = pushFeedbackHttpManager.requestSynchronous();

                    // The responseCode entry of the result map alone decides whether the batch is
                    // deleted or kept for a later call.
                    int responseCode = (Integer) resultMap.get("responseCode");

                    if (HttpUtil.isSuccessHttpCode(responseCode)) {
                        //해당 데이터셋 삭제
                        for (int i = 0; i < feedbackKey.length; i++) {
                            // Deletes only the keys of the batch just sent, so records saved under
                            // other keys during the upload stay queued.
                            removeSavedFeedbackData(feedbackKey[i]);
                        }
                        feedbackKey = null;
                        result = true;

                        // The follow-up round's result is ignored, so true reflects only this
                        // batch. With exactly 10 stored, the second round finds none, sends
                        // nothing and returns false unseen.
                        if (sendFeedbackDatas.length() == MAX_VAL) { // max 만큼 보냈으면 데이터가 더 있을 수 있어서 재귀 호출
                            sendPushFeedbackData(); //재귀 호출
                        }

                        MxpLogger.system("send success, 남은 데이터 = " + mPushPref.getAll().toString());
                    } else {
                        //전송이 안되면 저장만 해놓고 기다린다.
                        MxpLogger.system("send fail, 남은 데이터 = " + mPushPref.getAll().toString());
                    }
                }

            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            } catch (JSONException jne) {
                jne.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 푸시 피드백 url 저장
     *
     * @param url
     */
    public boolean setFeedbackUrl(String url) {
        return mPushPref.setAttribute(FEEDBACK_URL_KEY, url);
    }

    /**
     * 수신한 푸시 정보를 로컬에 저장
     *
     * @param key
     */
    public synchronized boolean receivedPushDataSaveToFile(String key, JSONObject saveJson) {
        // Keeps the payload as JSON text so getReceivedPushData can parse it back into an object.
        return mPushReceivedPref.setAttribute(key, saveJson.toString());
    }

    /**
     * save Feedback Data
     * # 피드백 보낼 값 세이브 하기
     *
     * @param key
     */
    public boolean makeFeedbackDataSaveToFile(String key, JSONObject feedbackData) {
        // The key given here is the handle sendPushFeedbackData later uses to delete the record
        // once it has been uploaded.
        return mPushPref.setAttribute(key, feedbackData.toString());
    }

    /**
     * 수신한 후 저장한 Push 정보를 반환
     *
     * @param key
     */
    public synchronized JSONObject getReceivedPushData(String key) {
        // Stays null when no entry is stored under key or its text is not a JSON object.
        JSONObject data = null;

        try {
            String saved = mPushReceivedPref.getAttribute(key);
            if (saved != null) {
                data = new JSONObject(saved);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public boolean removeSavedPushData(String key) {
        return mPushReceivedPref.removeAttribute(key);
    }

    /**
     * 해당 key값을 가진 피드백 데이터 삭제
     *
     * @param key
     */
    public boolean removeSavedFeedbackData(String key) {
        return mPushPref.removeAttribute(key);
    }

    public int getRemainingNotificationCount() {
        // Counts entries in the received-push store, not queued feedback records.
        return mPushReceivedPref.getAll().size();
    }


}
