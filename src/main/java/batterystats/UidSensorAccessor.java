package batterystats;

import android.util.Log;

import com.bumptech.glide.c_2;

final public class UidSensorAccessor {
    public static Class sensorClass;
    public final Object sensor;


    public UidSensorAccessor(Object sensor) {
        this.sensor = sensor;
    }

    static {
        try {
            // sensorClass is null whenever this hidden class cannot be loaded, so code using it
            // must allow for that.
            sensorClass = Class.forName("com.android.internal.os.BatteryStatsImpl$Uid$Sensor");
        } catch(Exception exception) {
            if(c_2.g)
                Log.e(ExperimentGroupB.TAG, (exception.getMessage() == null ? "" : exception.getMessage()), exception);
            sensorClass = null;
        }
    }
}
