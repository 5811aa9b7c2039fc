/*
 * Stores push-notification strings in one private SharedPreferences file and offers get, set,
 * remove, clear and dump operations on it. A process-wide instance comes from getInstance, which
 * builds it once from the application context. Each operation reopens the same file by name, and
 * each write goes through a fresh editor with commit, so callers get the synchronous success flag.
 */
package com.wellevel.mxp.module.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvador.util.PrefManager;

import java.util.Map;

public class MPushReceivePrefManager {
	public final String PREF_FILE = "pushReceiveddata";
	Context context;

	private static volatile MPushReceivePrefManager _instance = null;

	/**
	 * Double-checked locking: the volatile field lets the unlocked first check skip the lock once
	 * the instance exists, and only the first caller's context is ever used.
	 */
	public static MPushReceivePrefManager getInstance(Context context){
		if(_instance == null) {
			synchronized (PrefManager.class) {
				if(_instance == null){
					_instance = new MPushReceivePrefManager(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}

	private SharedPreferences getPreferences(int mode) {
		return context.getSharedPreferences(PREF_FILE, mode);
	}

	public MPushReceivePrefManager(Context c) {
		// get context
		context = c.getApplicationContext();
	}

	private SharedPreferences.Editor getEditor() {
		return getPreferences(Context.MODE_PRIVATE).edit();
	}

	public boolean setAttribute(String key, String value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(key, value);
		// commit writes synchronously and returns false if the write to storage failed.
		return editor.commit();
	}

	public String getAttribute(String key) {
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return pref.getString(key, null);
	}

	public boolean removeAttribute(String key) {
		SharedPreferences.Editor editor = getEditor();
		editor.remove(key);
		return editor.commit();
	}

	public boolean clearAll() {
		SharedPreferences.Editor editor = getEditor();
		editor.clear();
		return editor.commit();
	}

	public Map getAll() {
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		Map result = pref.getAll();

		return result;
	}

	public int getAttributeCount() {
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		Map result = pref.getAll();
		// Counts every key in the file, whatever type its value has.
		return result.size();
	}

}
