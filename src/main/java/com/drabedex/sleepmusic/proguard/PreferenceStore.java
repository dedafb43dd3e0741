/*
 * Reads and writes app settings in one private SharedPreferences file. Each write is a single-key
 * edit applied without waiting for the disk.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在同一个 SharedPreferences 文件中
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        // Taking the application context means the wrapper holds no reference to the caller's
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences("sleepmusic_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; every wrapper opens the same named file.
     */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    /**
     * 未设置时返回 ""
     */
    public String getString(String key) {
        // A missing key and a key stored with an empty value both read back as "".
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
