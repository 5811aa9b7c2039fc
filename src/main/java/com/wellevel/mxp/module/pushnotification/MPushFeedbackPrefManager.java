/*
 * Stores string key/value pairs in the private SharedPreferences file "pushdata" through the
 * application context. Each write opens a fresh editor, commits synchronously and returns commit's
 * success flag. getInstance lazily builds one shared instance, but the public constructor still
 * allows more, and all of them read and write the same file.
 */
package com.wellevel.mxp.module.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solvador.util.PrefManager;

import java.util.Map;

public class MPushFeedbackPrefManager {

	final public String PREF_FILE = "pushdata";
	Context context;

	private static volatile MPushFeedbackPrefManager _instance = null;

	public MPushFeedbackPrefManager(Context context) {
		// Keeping the application context means the stored reference does not hold on to an
		// Activity.
		this.context = context.getApplicationContext();
	}

	private Editor getEditor() {

		return getPreferences(Context.MODE_PRIVATE).edit();
	}

	public static MPushFeedbackPrefManager getInstance(Context context) {
		if (_instance == null) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each creating an instance.
			synchronized (PrefManager.class) {
				if (_instance == null) {
					// The first caller's context builds the instance, and contexts passed on later
					// calls are ignored.
					_instance = new MPushFeedbackPrefManager(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}

	private SharedPreferences getPreferences(int mode) {
		return context.getSharedPreferences(PREF_FILE, mode);
	}

	public boolean clearAll() {
		Editor editor = getEditor();
		editor.clear();
		// commit writes synchronously and returns false if the write fails.
		return editor.commit();
	}

	public Map getAll() {
		SharedPreferences spf = getPreferences(Context.MODE_PRIVATE);
		return spf.getAll();
	}

	public String getAttribute(String key) {
		SharedPreferences spf = getPreferences(Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return spf.getString(key, null);
	}

	public int getAttributeCount() {
		int count = 0;
		SharedPreferences spf = getPreferences(Context.MODE_PRIVATE);
		Map map = spf.getAll();
		// Counts every key in the file, whatever the value type.
		count = map.size();
		return count;
	}

	public boolean removeAttribute(String key) {
		Editor editor = getEditor();
		editor.remove(key);
		return editor.commit();
	}

	public boolean setAttribute(String key, String value) {
		Editor editor = getEditor();
		editor.putString(key, value);
		return editor.commit();
	}

}
