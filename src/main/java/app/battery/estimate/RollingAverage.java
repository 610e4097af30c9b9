/*
 * Keeps a window of the three latest values for two regression parameters and exposes their means
 * as beta0 and beta1. Both windows are seeded with the stored values, so a fresh instance averages
 * back to those values. addSample pushes one new value into each window and drops the oldest. save
 * writes the means back only when beta0 falls in a plausible range.
 */
package app.battery.estimate;

import app.settings.PreferenceHelper2;

import com.tencent.mmkv.MMKV;

import java.util.LinkedList;

final public class RollingAverage {

    public final LinkedList<Long> durationHistory = new LinkedList<>();
    public final LinkedList<Long> slopeHistory = new LinkedList<>();
    /**
     * Field initializers run before the instance block below, so beta0 and beta1 already hold the
     * stored values when the windows are seeded.
     */
    public double beta0 = PreferenceHelper2.prefs.getFloat("beta0_druation", 154405F),
        beta1 = PreferenceHelper2.prefs.getFloat("beta1_slope", -1567F);

    {
        durationHistory.clear();
        slopeHistory.clear();
        // Three copies of each stored value fill both windows, so their first averages equal the
        // seed.
        for (int i = 0; i < 3; i++) {
            durationHistory.add(i, (long) beta0);
            slopeHistory.add(i, (long) beta1);
        }
    }

    // region PublicMethod

    // will add new sample and delete the oldest one
    public final void addSample(double interceptA, double slopeB) {
        // Adding at the end and then removing index 0 keeps each window at exactly three entries;
        // slopeB goes into durationHistory and interceptA into slopeHistory.
        durationHistory.add((long) slopeB);
        durationHistory.remove(0);
        slopeHistory.add((long) interceptA);
        slopeHistory.remove(0);

        long durationSum = 0L, slopeSum = 0L;
        for (int i = 0; i < 3; i++) {
            durationSum += durationHistory.get(i);
            slopeSum += slopeHistory.get(i);
        }

        // averages of the last three samples
        beta0 = durationSum / 3;
        // Long division truncates before the result is widened to double; sums of 10 and -10 give
        // 3 and -3.
        beta1 = slopeSum / 3;
    }

    public final void save() {
        // Only persist a plausible duration (between 30 min and 599004 s)
        if (beta0 > 1800 && beta0 < 599004) {
            MMKV mmkv = PreferenceHelper2.prefs;

            // Stored as floats, so large values lose precision when they are read back.
            mmkv.putFloat("beta0_druation", (float) beta0);
            mmkv.putFloat("beta1_slope", (float) beta1);
        }
    }

    // endregion
}
