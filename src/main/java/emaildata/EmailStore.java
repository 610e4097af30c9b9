package emaildata;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The secondary e-mail addresses that breach alerts also go to, each stored with the time it was
 * added. "fake1" and "fake2" hold the two slots that have no address yet.
 */
public final class EmailStore {

    public static final int MAX_EMAILS = 2;
    public static final int ERROR_EXISTS = -2;
    public static final int ERROR_FULL = -1;

    public static final MMKV prefs = MMKV.mmkvWithID("secondary_email_preference");
    /** The stored keys, as last read. */
    public static final List<String> emails = new ArrayList<>();

    public EmailStore(Context context) {
        reload();
    }

    private static synchronized void reload() {
        emails.clear();
        String[] keys = prefs.allKeys();
        if (keys != null) {
            emails.addAll(Arrays.asList(keys));
        }
    }

    /** An empty value or a free-slot placeholder. */
    public static boolean isEmpty(String email) {
        return TextUtils.isEmpty(email) || isPlaceholder(email);
    }

    private static boolean isPlaceholder(String email) {
        return "fake1".equals(email) || "fake2".equals(email);
    }

    /** The row stands for the account's free slot, not an address. */
    public static boolean isAccountEmail(String email) {
        return isPlaceholder(email);
    }

    public static synchronized int getEmailCount() {
        reload();
        return emails.size();
    }

    /**
     * Puts email in place of original (null or empty to add one). Returns ERROR_EXISTS when the
     * address is already there, ERROR_FULL when no slot is free, else 0.
     */
    public static synchronized int replaceEmail(String original, String email) {
        reload();
        if (emails.contains(email)) {
            return ERROR_EXISTS;
        }
        boolean replacing = !TextUtils.isEmpty(original) && emails.contains(original);
        if (!replacing && emails.size() >= MAX_EMAILS) {
            return ERROR_FULL;
        }
        long addedAt = System.currentTimeMillis();
        if (replacing) {
            addedAt = prefs.getLong(original, addedAt);
            prefs.removeValueForKey(original);
        }
        prefs.putLong(email, addedAt);
        reload();
        return 0;
    }
}
