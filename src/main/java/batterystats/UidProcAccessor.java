/*
 * Wraps a BatteryStatsImpl$Uid$Proc object. The class is resolved once when this class loads; if
 * it cannot be found, procClass stays null after logging when MpaLog.ERROR is set.
 */
package batterystats;

import android.util.Log;

import com.pelsavio.mpa.MpaLog;

final public class UidProcAccessor {
    public static Class procClass;
    public final Object proc;

    public UidProcAccessor(Object proc) {
        this.proc = proc;
    }

    static {
        try {
            procClass = Class.forName("com.android.internal.os.BatteryStatsImpl$Uid$Proc");
        } catch(Exception exception) {
            if(MpaLog.ERROR)
                Log.e(ExperimentGroupB.TAG, (exception.getMessage() == null ? "" : exception.getMessage()), exception);
            procClass = null;
        }
    }
}
