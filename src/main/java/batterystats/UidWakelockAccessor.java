/*
 * Wraps a BatteryStatsImpl$Uid$Wakelock object. The class is resolved once when this class loads;
 * if it cannot be found, wakelockClass stays null after logging when MpaLog.ERROR is set.
 */
package batterystats;

import android.util.Log;

import com.pelsavio.mpa.MpaLog;

final public class UidWakelockAccessor {
    public static Class wakelockClass;
    public final Object wakelock;

    public UidWakelockAccessor(Object wakelock) {
        this.wakelock = wakelock;
    }

    static {
        try {
            wakelockClass = Class.forName("com.android.internal.os.BatteryStatsImpl$Uid$Wakelock");
        } catch(Exception exception) {
            if(MpaLog.ERROR)
                Log.e(ExperimentGroupB.TAG, (exception.getMessage() == null ? "" : exception.getMessage()), exception);
            wakelockClass = null;
        }
    }
}
