package promo;

import com.tencent.mmkv.MMKV;

import app.prefs.PrefsHolder;

/** When the "try more apps" cross-promotion popup may show again, and whether it is turned off. */
public final class CrossPromoState {

    public static final MMKV mmkv = PrefsHolder.prefs;
    public static final MMKV prefs = mmkv;

    private static final String KEY_DISABLED = "promote_popup_disable_auto_popup";
    private static final String KEY_NEXT_TIME = "time_for_promote_auto_popup";

    private CrossPromoState() {
    }

    /** The time the popup is next due, 0 when none is scheduled. */
    public static long lastPromoteTime() {
        return mmkv.getLong(KEY_NEXT_TIME, 0L);
    }

    public static boolean isAutoPopupDisabled() {
        return mmkv.getBoolean(KEY_DISABLED, false);
    }

    public static boolean isPromoDismissed() {
        return isAutoPopupDisabled();
    }

    public static boolean isPromotionDone() {
        return isAutoPopupDisabled();
    }

    /** A popup is already scheduled. */
    public static boolean isPromoEligible() {
        return lastPromoteTime() > 0L;
    }

    /** The scheduled popup is due and not turned off. */
    public static boolean isPromoActive() {
        long next = lastPromoteTime();
        return next > 0L && next <= System.currentTimeMillis() && !isAutoPopupDisabled();
    }
}
