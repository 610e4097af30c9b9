/*
 * Collects battery samples into parallel arrays with running sums, and scales a time value down by
 * battery-level tier.
 */
package app.battery.estimate;

/**
 * Linear regression estimator for battery samples with level-based scaling.
 */
final public class LinearEstimator {

    public double[] levels;
    public double[] durations;
    public double interceptA;
    public double slopeB;
    public int count = 0;
    public double sumLevel;
    public double sumDuration;
    public double sumWeight;

    // records a battery sample
    public final void addSample(int level, long durationMs) {
        // The caller must allocate levels and durations with room for every sample; once count
        // reaches their length, an ArrayIndexOutOfBoundsException is thrown.
        levels[count] = level;
        durations[count] = durationMs;
        count++;
        sumLevel += level;
        sumDuration += durationMs;
    }

    // an adjustment scale based on <b>batteryLevel</b>
    public static double scaleByLevel(double batteryLevel, double timeSeconds) {
        // Tiers are checked lowest first: level 0.5 gives 0, level 10 quarters the time, level 30
        // halves it, and level 50 or more returns it unchanged.
        boolean isLower = batteryLevel < 1D;
        boolean isQuite = batteryLevel < 20D;
        boolean isAvg = batteryLevel < 50D;

        if (isLower) {
            return 0;
        } else if (isQuite) {
            timeSeconds /= 4D;
        } else if (isAvg) {
            timeSeconds /= 2D;
        }
        return timeSeconds;
    }
}
