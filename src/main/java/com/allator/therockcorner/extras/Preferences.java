/*
 * Wraps one private SharedPreferences file for boolean flags. putBoolean writes with apply, so
 * getBoolean sees the new value at once while the disk write happens in the background.
 */
package com.allator.therockcorner.extras;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, for the flags that must outlive the process.
 */
public class Preferences {
    private static final String NAME = "therockcorner";
    private final SharedPreferences sharedPreferences;

    Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}
