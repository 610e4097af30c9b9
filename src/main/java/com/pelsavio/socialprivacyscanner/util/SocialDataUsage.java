/*
 * Derives login state, privacy-issue counts and last-operation success for the two social accounts
 * from values in SocialPrivacyKV. Every method is static and keeps no state, so each result
 * reflects whatever the store holds at call time. Each pair of methods applies the same logic to
 * the two accounts.
 */
package com.pelsavio.socialprivacyscanner.util;

import android.text.TextUtils;

public final class SocialDataUsage {
    public static final SocialDataUsage INSTANCE = new SocialDataUsage();

    private SocialDataUsage() {
    }

    /**
     * An account counts as logged in only when its stored flag is set and its stored account name
     * is non-null and non-empty, so a flag left on after the name was cleared reads as logged out.
     */
    public static final boolean isFacebookLogin() {
        return SocialPrivacyKV.isFacebookLogin() && !TextUtils.isEmpty(SocialPrivacyKV.getFacebookAccount());
    }

    public static final boolean isTwitterLogin() {
        return SocialPrivacyKV.isTwitterLogin() && !TextUtils.isEmpty(SocialPrivacyKV.getTwitterAccount());
    }

    /**
     * Any parse failure, including a null or non-numeric stored string, is printed and reported as
     * 0, so callers cannot tell "no issues" from "no valid count".
     */
    public static final int getFacebookPrivacyIssueCount() {
        String lastFacebookPrivacyCount = SocialPrivacyKV.getLastFacebookPrivacyCount();
        try {
            return Integer.parseInt(lastFacebookPrivacyCount);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static final int getTwitterPrivacyIssueCount() {
        String lastTwitterPrivacyCount = SocialPrivacyKV.getLastTwitterPrivacyCount();
        try {
            return Integer.parseInt(lastTwitterPrivacyCount);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Codes 1 and 2 are judged by the scan-success flag and 3 by the config-success flag; -1 and
     * every other code count as success. For example, a stored 2 with the scan flag false returns
     * false.
     */
    public static final boolean isFacebookLastOperationSuccess() {
        int facebookLastOperation = SocialPrivacyKV.getFacebookLastOperation();
        if (facebookLastOperation == -1) {
            return true;
        }
        if (facebookLastOperation != 1 && facebookLastOperation != 2) {
            if (facebookLastOperation != 3) {
                return true;
            }
            return SocialPrivacyKV.isFacebookConfigSuccess();
        }
        return SocialPrivacyKV.isFacebookScanSuccess();
    }

    public static final boolean isTwitterLastOperationSuccess() {
        int twitterLastOperation = SocialPrivacyKV.getTwitterLastOperation();
        if (twitterLastOperation == -1) {
            return true;
        }
        if (twitterLastOperation != 1 && twitterLastOperation != 2) {
            if (twitterLastOperation != 3) {
                return true;
            }
            return SocialPrivacyKV.isTwitterConfigSuccess();
        }
        return SocialPrivacyKV.isTwitterScanSuccess();
    }
}
