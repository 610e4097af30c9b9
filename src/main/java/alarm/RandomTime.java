/*
 * Immutable hour and minute pair returned by AlarmScheduler.generateRandomTime.
 */
package alarm;

public final class RandomTime {
    public final int hour;
    public final int minute;

    public RandomTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
}
