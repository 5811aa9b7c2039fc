/*
 * Wraps one private SharedPreferences file, "MxpExtension", as a process-wide singleton that
 * stores strings under keys taken from enum names. Writes go through a fresh editor and commit
 * synchronously, returning whether they succeeded. getValue returns null for an absent key, which
 * callers use to tell when a value was never set.
 */
package com.solvador.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private final static String prefFileName = "MxpExtension";
    private Context appContext = null;

    private PrefManager(Context context) {
        // Keeps only the application context, so the singleton does not hold the caller's
        // activity.
        this.appContext = context.getApplicationContext();
    }
    
    public static enum SecurityKey{
        deviceKey
    }
    
    public static enum PatchKey{
        appVersion,
        currentPatchVersion,
        tempAppVersion,
        appBuildtime
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs(Context.MODE_PRIVATE).edit();
    }
    
    private SharedPreferences getPrefs(int mode) {
        return this.appContext.getSharedPreferences(prefFileName, mode);
    }
    
    /**
     * volatile lets the double-checked test in getInstance see a fully built instance without
     * taking the lock.
     */
    private static volatile PrefManager instance = null;
    public static PrefManager getInstance(Context context) {
        if(instance == null) {
            synchronized (PrefManager.class) {
                if(instance == null){
                    instance = new PrefManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    public final String getValue(String key) {
        return getPrefs(Context.MODE_PRIVATE).getString(key, null);
    }
    
    public final boolean remove(String key) {
        SharedPreferences.Editor prefEditor = getEditor();
        prefEditor.remove(key);
        // commit writes synchronously and reports failure, unlike apply.
        return prefEditor.commit();
    }
    
    public final boolean setValue(String key, String value) {
        SharedPreferences.Editor prefEditor = getEditor();
        prefEditor.putString(key, value);
        return prefEditor.commit();
    }
}
