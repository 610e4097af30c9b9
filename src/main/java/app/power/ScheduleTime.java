package app.power;

/**
 * A time of day of the battery saver schedule (auto activate / deactivate), kept as minutes after
 * midnight in b; a negative b means no time is set. e() and f() give its hour and minute, h() sets
 * it from an hour and a minute.
 */
public final class ScheduleTime {
    public int b = -1;

    /** The argument is the kind the settings store passes (1 for its schedule times). */
    public ScheduleTime(int kind) {
    }

    public final int e() {
        return b / 60;
    }

    public final int f() {
        return b % 60;
    }

    public final void h(int hour, int minute) {
        b = hour * 60 + minute;
    }
}
