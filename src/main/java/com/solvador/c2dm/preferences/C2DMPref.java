/*
 * Stores the push registration id and sender id as strings in a private SharedPreferences file,
 * through one process-wide instance. getInstance builds that instance on its first call, using
 * double-checked locking on the volatile field, and later calls ignore their Context argument.
 * Getters return "" for a key that was never set, and setters write with commit and return whether
 * the write reached storage.
 */
package com.solvador.c2dm.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Android 푸시 알림을 위한 각종 설정값 Preference 클래스
 */
public class C2DMPref {
    public static final int IMPLICT_CALL = 0;
    public static final int EXPLICT_CALL = 1;
	private static volatile C2DMPref _instance = null;
	private static final String FILE_NAME = "C2DMPref";
    private Context context = null;

    private static final String REGISTRATION_ID = "REGISTRATION_ID";
    private static final String SENDER_ID = "SENDER_ID";

    private C2DMPref(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the Activity that first asked for it.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static C2DMPref getInstance (Context context) {
		if (_instance == null) {
			synchronized (C2DMPref.class) {
				if (_instance == null) {
					_instance = new C2DMPref(context);
				}
			}	//end synchronized
		}
		return _instance;
	}

	// registration id 가져오기
    public String getRegistrationId () {
        return getPreferences(context).getString(REGISTRATION_ID, "");
    }

    // registration id 설정
    public boolean setRegistrationId (String registrationId) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(REGISTRATION_ID, registrationId);
        return editor.commit();
    }

    // senderId 가져오기
    public String getSenderId () {
        return getPreferences(context).getString(SENDER_ID, "");
    }

    // senderId 설정
    public boolean setSenderId (String senderID) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(SENDER_ID, senderID);
        return editor.commit();
    }
}
