/*
 * Lazily looks up string resources by name in the app's own package. Each lookup turns a name into
 * an id with getIdentifier. When the name is missing, or reading it fails, the input is returned
 * unchanged. The locale is read from the configuration once, at construction.
 */
package com.solvador.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.solvador.MXPApplication;

import java.util.Locale;

public final class LocalizedResources {

    /**
     * Created when the class loads, so MXPApplication.getInstance() must already return a context
     * the first time this class is touched.
     */
    private static LocalizedResources instance = new LocalizedResources();

    private Locale locale = null;
    private Context context = null;

    private LocalizedResources() {
        context = MXPApplication.getInstance();
        Configuration conf = context.getResources().getConfiguration();
        locale = conf.locale;
    }

    private int getStringResId(String id) {
        return context.getResources().getIdentifier(id, "string", context.getPackageName());

    }

    private int getResIdByType(String id, String typeStr) {
        return context.getResources().getIdentifier(id, typeStr, context.getPackageName());
    }

    public static LocalizedResources getInstance() {
        return instance;
    }

    /**
     * Falls back to defaultString when the id exists but has no value for the current
     * configuration.
     */
    private String getStringOrDefault(int stringId, String defaultString) {
        try {
            return context.getResources().getString(stringId);
        } catch (Resources.NotFoundException e) {
        }

        return defaultString;
    }

    private Locale getLocale() {
        return locale;
    }

    private boolean setLocale(Locale locale) {
        if (locale == null) return false;
        this.locale = locale;
        return true;
    }

    /**
     * Only text starting with "$" is looked up; for example "$title" searches for the name
     * "title", and any other text is returned as given.
     */
    public final String resolveString(String text) {
        if (text.startsWith("$")) {
            int resId = getStringResId(text.substring(1));
            if (resId == 0) {
                return text;
            }
            return getStringOrDefault(resId, text);
        }
        return text;
    }

    /**
     * For example, a key whose resource is "%d items", called with 3, gives "3 items". A missing
     * key is returned as is, without applying the params.
     */
    public final String format(String key, Object... params) {
        int resId = getStringResId(key);
        if (resId == 0) {
            return key;
        }
        String base = getStringOrDefault(resId, key);
        return String.format(base, params);
    }

    public final String getString(String key) {
        return getString2(key);
    }

    /**
     * Returns the key itself when no string resource has that name.
     */
    public final String getString2(String key) {
        int resId = getStringResId(key);
        if (resId == 0) {
            return key;
        } else {
            return getStringOrDefault(resId, key);
        }
    }
}
