package app.battery.estimate;

import app.settings.PreferenceHelper2;

import java.util.LinkedList;

/**
 * Estimates the remaining battery duration from the battery level and the
 * averaged regression samples kept in {@link RollingAverage}.
 */
public final class BatteryEstimator {

    public LinkedList<Long> history = null;
    public LinearEstimator sample;
    public boolean feedbackEnabled;
    public boolean enabled;
    public boolean active;
    public RollingAverage average = null;
    public long cachedDuration;
    public boolean dirty;
    public int step = 0;
    public long elapsedMs = 0L;
    public long remainingMs = 0L;
    public int index = 0;
    public int hits = 0;
    public int count = 0;

    public BatteryEstimator(){}

    public final void updateFeedback(boolean charging) {
        if (null != sample) {
            double interceptA = sample.interceptA;
            double slopeB = sample.slopeB;
            // Only a negative intercept with a positive slope is taken as a sample.
            if (interceptA < 0 && slopeB > 0) {
                if (charging) {
                    // average is only created in getDuration, so that call must have run first or
                    // this throws NullPointerException.
                    average.addSample(interceptA, slopeB);
                    // Charging also records that feedback has been initialised.
                    PreferenceHelper2.prefs.putBoolean("feedback_init", true);
                } else {
                    average.addSample(interceptA, slopeB);
                }
                average.save();
            }
        }
    }

    // Estimates the duration for the given battery level, recomputed only while dirty
    public final long getDuration(int level) {
        if (dirty) {
            if (null == average) {
                average = new RollingAverage();
            }

            // Upper bound on the scaled estimate before it is prorated by level.
            double maxUsage = 342288.0;
            double remainingTime = LinearEstimator.scaleByLevel(level, average.beta0);
            remainingTime = (remainingTime > maxUsage) ? maxUsage : remainingTime;
            // For example, level 40 with beta0 154405 scales to 77202.5, which is under the cap
            // and gives 30881.
            cachedDuration = (long) (remainingTime * level / 100);
            dirty = false;
        }
        return cachedDuration;
    }

    // region estimateDuration

    /**
     * Calculates the duration improved by the given percentage and persists the
     * non-negative improvement in {@link PreferenceHelper2#prefs}.
     *
     * @param level current battery level in <b>%</b>
     * @param pct improvement as percentage
     * @return estimated duration
     */

    public final long estimateDuration(int level, float pct) {
        long duration, deltaUsage;
        long result;

        // The device is treated as charging when the key has never been written.
        if (PreferenceHelper2.prefs.getBoolean("key_is_incharging", true)) {
            // With the defaults, 154405 × 50 / 100 gives 77202 after truncation.
            duration = (long) ((double) PreferenceHelper2.prefs.getFloat("beta0_druation", 154405F)
                    * PreferenceHelper2.prefs.getInt("key_current_battery_volume", 50) / 100.0);
            // For example, 77202 at pct 10 gives 84922 − 77202 = 7720. This branch returns the
            // unimproved duration.
            result = (long) (duration * (100 + pct) / 100) - duration;
            result = (result >= 0) ? result : 0;
            PreferenceHelper2.prefs.putLong("battery_duration_improved", result);
        } else {
            duration = getDuration(level);

            // deltaUsage is improved duration
            if (pct >= 0) {
                deltaUsage = (long) (duration * (100 + pct) / 100);
            } else {
                // A negative pct shrinks the duration: pct −25 divides it by 1.25.
                deltaUsage = (long) (duration * 100F / (100F - pct));
            }

            long improvement = deltaUsage - duration;
            result = (improvement >= 0) ? improvement : 0;
            PreferenceHelper2.prefs.putLong("battery_duration_improved", result);

            // Later getDuration calls return this improved value until dirty is set again.
            cachedDuration = deltaUsage;

            // history needs at least ten elements, and the raw improvement, negative
            // included, is added to the tenth.
            if (0 != level && null != history) {
                LinkedList<Long> estimates = history;
                estimates.set(9, estimates.get(9) + improvement);
            }
            return cachedDuration;
        }
        return duration;
    }
    // endregion

    /**
     * Replaces the newest stored sample with the current regression result and saves the averages.
     */
    public final void updateAverages() {
        if (null != sample) {
            double interceptA = sample.interceptA;
            double slopeB = sample.slopeB;

            if (interceptA < 0 && slopeB > 0) {
                RollingAverage avg = average;
                // Overwrites the newest of the three samples instead of shifting them, and average
                // must already exist.
                avg.durationHistory.set(2, (long) slopeB);
                avg.slopeHistory.set(2, (long) interceptA);

                long sumA = 0L, sumB = 0L;
                for (int i = 0; i < 3; i++) {
                    sumA += avg.durationHistory.get(i);
                    sumB += avg.slopeHistory.get(i);
                }

                // Long division truncates the mean.
                avg.beta0 = sumA / 3;
                avg.beta1 = sumB / 3;

                average.save();
            }
        }
    }
}
