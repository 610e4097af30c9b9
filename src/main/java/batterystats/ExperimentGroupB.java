package batterystats;

/**
 * The battery-statistics reader of this package. For now it holds only the log tag that the
 * reflective accessors (TimerAccessor, UidAccessor, ...) write their failures under.
 */
public final class ExperimentGroupB {
    public static final String TAG = "ExperimentGroupB";
}
