/*
 * Reads and writes one typed preference: read chooses the getter from the default value's type,
 * write chooses the putter from the written value's type, and both fall back to strings.
 */
package com.pelsavio.tmmssuite.core.sys.config;

import android.content.SharedPreferences;

/**
 * A typed setting: its name in the preferences file and its default value, which also fixes its type
 * (Boolean, Integer, Long or String).
 */
public final class SettingKey<T> {
    public final String name;
    public final T defaultValue;

    public SettingKey(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T read(SharedPreferences prefs) {
        // A null default matches none of these checks and falls through to getString, which then
        // returns null when the entry is missing.
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(prefs.getBoolean(name, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(prefs.getInt(name, (Integer) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(prefs.getLong(name, (Long) defaultValue));
        }
        return (T) prefs.getString(name, (String) defaultValue);
    }

    public void write(SharedPreferences prefs, T value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else if (value == null) {
            editor.remove(name);
        } else {
            // Any other type is stored as its toString text.
            editor.putString(name, value.toString());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
