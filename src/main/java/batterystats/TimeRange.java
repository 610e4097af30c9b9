/*
 * Holds a time span's start, end and duration as longs.
 */
package batterystats;

final public class TimeRange {
    public long startTime;
    public long endTime;
    public long duration;
}
