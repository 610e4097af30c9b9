/*
 * Wraps an object of the internal BatteryStatsImpl$Timer class and reads its total time by
 * reflection. The static initializer looks the class up once when TimerAccessor loads. Each
 * getTotalTime call then resolves the method again.
 */
package batterystats;

import android.util.Log;

import com.pelsavio.mpa.MpaLog;

import java.lang.reflect.Method;

final public class TimerAccessor {
    public static Class timerClass;

    public final Object timer;

    public TimerAccessor(Object timer) {
        this.timer = timer;
    }

    static {
        try {
            timerClass = Class.forName("com.android.internal.os.BatteryStatsImpl$Timer");
        } catch(Exception exception) {
            if (MpaLog.ERROR)
                Log.e(ExperimentGroupB.TAG, (exception.getMessage() == null ? "" : exception.getMessage()), exception);
            timerClass = null;
        }
    }

    /**
     * l goes to getTotalTimeLocked as the long argument and i as the int. Any failure, including a
     * null timerClass, is logged when MpaLog.ERROR is set and returns 0.
     */
    public final long getTotalTime(int i, long l) {
        long value;
        try {
            Method method = timerClass.getMethod("getTotalTimeLocked", new Class[] {long.class, int.class});
            value = ((Long)method.invoke(timer, new Object[] {new Long(l), new Integer(i)})).longValue();
        } catch(Exception e) {
            if (MpaLog.ERROR)
                Log.e(ExperimentGroupB.TAG, (e.getMessage() == null ? "" : e.getMessage()), e);
            value = 0L;
        }
        return value;
    }
}
