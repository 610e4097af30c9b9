/*
 * Holds the blocking settings in a preference store named "auto_reply", created once on the
 * application context. Each SettingKey carries a stored name and its default value. Alias fields
 * point at the same key object, so reads and writes through either name hit one entry. The reply
 * messages are kept as a single JSON array string. getMessages parses it, setMessages serializes
 * it, and the other two getters only delegate.
 */
package com.pelsavio.tmmssuite.antispam.settings;

import com.pelsavio.tmmssuite.core.sys.config.SettingKey;

import org.json.JSONArray;
import org.json.JSONException;

import app.log.AppGlobals;
import prefs.PrefStore;

/**
 * Settings of call and text blocking: the on/off switches, the filter methods and block actions,
 * the annoying-text keywords, and the auto-reply messages with the selected reply.
 * Keys that name the same setting share one entry.
 */
public final class AutoReplyManager extends PrefStore {
    private static final String STORE_NAME = "auto_reply";
    private static final String KEY_MESSAGES = "auto_reply_messages";

    /**
     * The only integer key here whose default is 1; the other integer keys default to 0.
     */
    public static final SettingKey<Integer> CALL_TEXT_MODE = new SettingKey<>("call_text_mode", 1);
    public static final SettingKey<Integer> CALL_BLOCK_KEY = new SettingKey<>("call_block_enabled", 0);
    /**
     * The same object as CALL_BLOCK_KEY, not a copy; the alias lines below work the same way.
     */
    public static final SettingKey<Integer> KEY_CALL_BLOCK_ENABLED = CALL_BLOCK_KEY;
    public static final SettingKey<Integer> TEXT_BLOCK_KEY = new SettingKey<>("text_block_enabled", 0);
    public static final SettingKey<Integer> KEY_TEXT_BLOCK_STATUS = TEXT_BLOCK_KEY;
    public static final SettingKey<Integer> KEY_FILTER_METHOD = new SettingKey<>("call_filter_method", 0);
    public static final SettingKey<Integer> KEY_TEXT_FILTER_METHOD = new SettingKey<>("text_filter_method", 0);
    public static final SettingKey<Integer> KEY_CALL_ACTION = new SettingKey<>("call_block_action", 0);
    public static final SettingKey<Integer> actionPolicyKey = KEY_CALL_ACTION;
    public static final SettingKey<Integer> KEY_TEXT_BLOCK_ACTION = new SettingKey<>("text_block_action", 0);
    public static final SettingKey<Integer> KEY_AUTO_REPLY_MODE = new SettingKey<>("auto_reply_mode", 0);
    public static final SettingKey<Integer> CALL_REPLY_INDEX_KEY = new SettingKey<>("call_reply_index", 0);
    public static final SettingKey<Integer> KEY_AUTO_REPLY_INDEX = CALL_REPLY_INDEX_KEY;
    public static final SettingKey<Integer> TEXT_REPLY_INDEX_KEY = new SettingKey<>("text_reply_index", 0);
    public static final SettingKey<Boolean> KEY_ANNOY_BLOCK = new SettingKey<>("annoy_text_block", false);
    /**
     * The default is null, so an unset keyword list reads as null rather than an empty string.
     */
    public static final SettingKey<String> KEY_ANNOY_KEYWORDS = new SettingKey<>("annoy_keywords", null);
    public static final SettingKey<Boolean> KEY_NO_ANNOY_BLOCK_LOG = new SettingKey<>("no_annoy_block_log", false);
    public static final SettingKey<Boolean> KEY_BLOCK_ANNOY = new SettingKey<>("block_annoying_calls", false);
    public static final SettingKey<Boolean> KEY_ALLOW_NULL = new SettingKey<>("allow_null_number", true);

    private static AutoReplyManager instance;

    private AutoReplyManager() {
        super(AppGlobals.appContext, STORE_NAME);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still build one store, using whatever
     * AppGlobals.appContext holds at that moment.
     */
    public static synchronized AutoReplyManager getInstance() {
        if (instance == null) {
            instance = new AutoReplyManager();
        }
        return instance;
    }

    public static PrefStore getSettings() {
        return getInstance();
    }

    /** The auto-reply messages, in their stored order. */
    public String[] getMessages() {
        // mmkv is the inherited store; a missing entry gives null and, below, an empty array.
        String json = mmkv.decodeString(KEY_MESSAGES, null);
        if (json == null) {
            return new String[0];
        }
        try {
            JSONArray array = new JSONArray(json);
            String[] messages = new String[array.length()];
            for (int i = 0; i < messages.length; i++) {
                // optString falls back to "" only when nothing is at that index; other non-string
                // elements come back as their text form.
                messages[i] = array.optString(i, "");
            }
            return messages;
        } catch (JSONException e) {
            return new String[0];
        }
    }

    public void setMessages(String[] messages) {
        JSONArray array = new JSONArray();
        // messages itself must not be null. A null element is stored as "", so {"Hi", null} is
        // saved as ["Hi",""] and reads back as {"Hi", ""}.
        for (String message : messages) {
            array.put(message == null ? "" : message);
        }
        // Replaces the whole stored list; there is no per-message update.
        mmkv.encode(KEY_MESSAGES, array.toString());
    }

    public String[] getAutoReplyMessages() {
        return getMessages();
    }

    public String[] getReplyMessages() {
        return getMessages();
    }
}
