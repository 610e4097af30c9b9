/*
 * Keeps the scanner's settings in one private preferences file, reached through a lazily made
 * singleton. Callers read and write through SettingKey, which picks the preference type from the
 * key's default value on read and from the written value on write.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.sys.config.SettingKey;

import app.log.AppGlobals;

/** Settings of the Play download blocker: whether it prompts, and the last package it handled. */
public final class ScannerSettings {
    private static final String PREFS_NAME = "scanner_settings";

    public static final SettingKey<Boolean> GP_BLOCKER_PROMPT_ENABLED = new SettingKey<>("gp_blocker_prompt_enabled", true);
    /**
     * A null default makes read fall through to getString with null, so an unset package reads as
     * null; setting null removes the entry.
     */
    public static final SettingKey<String> GP_BLOCKER_LAST_PACKAGE = new SettingKey<>("gp_blocker_last_package", null);

    private static ScannerSettings instance;
    private final SharedPreferences prefs;

    private ScannerSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls make only one instance. AppGlobals.appContext
     * must already be set, because the first call opens the file through it.
     */
    public static synchronized ScannerSettings getInstance() {
        if (instance == null) {
            instance = new ScannerSettings(AppGlobals.appContext);
        }
        return instance;
    }

    public <T> T get(SettingKey<T> key) {
        return key.read(prefs);
    }

    public <T> void set(SettingKey<T> key, T value) {
        key.write(prefs, value);
    }
}
