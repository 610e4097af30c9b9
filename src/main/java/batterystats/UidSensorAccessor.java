/*
 * Wraps a BatteryStatsImpl$Uid$Sensor object. The class is resolved once when this class loads; if
 * it cannot be found, sensorClass stays null after logging when MpaLog.ERROR is set.
 */
package batterystats;

import android.util.Log;

import com.pelsavio.mpa.MpaLog;

final public class UidSensorAccessor {
    public static Class sensorClass;
    public final Object sensor;


    public UidSensorAccessor(Object sensor) {
        this.sensor = sensor;
    }

    static {
        try {
            sensorClass = Class.forName("com.android.internal.os.BatteryStatsImpl$Uid$Sensor");
        } catch(Exception exception) {
            if(MpaLog.ERROR)
                Log.e(ExperimentGroupB.TAG, (exception.getMessage() == null ? "" : exception.getMessage()), exception);
            sensorClass = null;
        }
    }
}
