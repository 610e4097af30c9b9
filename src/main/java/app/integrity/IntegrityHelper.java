/*
 * Keeps the outcome of the last basic-integrity check and its time in MMKV preferences, and
 * decides whether a new check is due. isCheckExpired reads both values. While basic integrity is
 * recorded as failed, it consumes a one-shot flag to force one recheck. Otherwise it reports
 * expiry once the stored time is more than sixty days old.
 */
package app.integrity;

import app.log.Logger2;

import app.guard.SafetyNetResultHandler;

import app.background.TimeoutCountDownTimer;

import com.tencent.mmkv.MMKV;

import app.prefs.PrefsHolder;

import app.common.callback.ForwardingHandler;

public final class IntegrityHelper {
    /**
     * Static, so every instance shares one timer reference.
     */
    public static TimeoutCountDownTimer integrityTimer;
    public SafetyNetResultHandler dataHolder;
    public final IntegrityTokenListener listener = new IntegrityTokenListener(this);

    public final ForwardingHandler handler = new ForwardingHandler(this);

    public IntegrityHelper() {
    }

    public static boolean isCheckExpired() {
        boolean expired = false;
        boolean basicIntegrity = IntegrityHelper.isBasicIntegrity();
        if (!basicIntegrity) {
            MMKV prefs = PrefsHolder.mmkv;
            // The flag defaults to true, so the first call after a failed result returns true and
            // clears it; nothing here sets it back, so later calls go on to the time check.
            if (prefs.getBoolean("is_integrity_init_update_need", true)) {
                prefs.putBoolean("is_integrity_init_update_need", false);
                return true;
            }
        }
        // A missing timestamp reads as 0, so the elapsed time spans the whole epoch and the check
        // counts as expired.
        long lastSafetyNetTime = PrefsHolder.mmkv.getLong("last_safetynet_time", 0);
        long currentTime = System.currentTimeMillis();
        long l = currentTime - lastSafetyNetTime;
        // 2*24*60*60*1000 is 172,800,000, which fits in an int before the long multiply by 30,
        // giving 5,184,000,000 ms, that is sixty days.
        if (l > 2 * 24 * 60 * 60 * 1000 * 30L) {
            expired = true;
        }
        Logger2.log("IntegrityHelper", "check result expired?" + expired + ", current:" + currentTime + ", last:" + lastSafetyNetTime + ", duration:" + l);

        return expired;
    }

    public static boolean isBasicIntegrity() {
        // With nothing stored yet, the device counts as passing.
        boolean isBasicIntegrity = PrefsHolder.mmkv.getBoolean("last_safetynet_basicintegrity", true);
        Logger2.log("IntegrityHelper", "isBasicIntegrity: " + isBasicIntegrity);
        return isBasicIntegrity;
    }

    public static void setBasicIntegrity(boolean isBasicIntegrity) {
        Logger2.log("IntegrityHelper", "update basicIntegrity: " + isBasicIntegrity);
        PrefsHolder.mmkv.putBoolean("last_safetynet_basicintegrity", isBasicIntegrity);
    }
}
