/*
 * Decides whether a sender counts as trusted. A sender qualifies only when its name is non-empty,
 * it appears in allowedPackages, its score equals 71, and one of the four bytes of its category
 * matches a code.
 */
package app.text;

import java.util.List;

import reputation.ReputationDetail;
import app.collections.ListUtils;

public abstract class TrustedSenders {
    /**
     * Stays null until assigned elsewhere; while it is null, only the single code 93 is matched.
     */
    public static Integer[] blockedCodes;
    public static final List allowedPackages = ListUtils.listOf((new String[]{"com.google.android.gm",
            "com.twitter.android", "com.facebook.lite",
            "com.instagram.android", "com.snapchat.android", "jp.naver.line.android"}));


    public static final boolean isTrusted(String s, ReputationDetail reputationDetail) {
        if (s != null && s.length() != 0) {
            // reputationDetail is dereferenced only for names in the list, so it must be non-null
            // for those names.
            if (allowedPackages.contains(s) && reputationDetail.score == 71) {
                {
                    int packed = reputationDetail.category;
                    // check each byte of the packed value, highest byte first
                    for (int index = 0; index < 4; ++index) {
                        // Shifting left and then logically right isolates one byte; for example,
                        // packed 0x0A0B0C0D with index 1 becomes 0x0B0C0D00 and then 0x0B, which
                        // is 11.
                        int code = (packed << (index * 8)) >>> 24;
                        Integer[] codes = blockedCodes;
                        if (codes != null) {
                            for (Integer candidate : codes) {
                                if (candidate.intValue() == code) {
                                    return true;
                                }
                            }
                        } else if (93 == code) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }
}
