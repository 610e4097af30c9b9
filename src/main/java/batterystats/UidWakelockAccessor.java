package batterystats;

import android.util.Log;

import com.bumptech.glide.c_2;

final public class UidWakelockAccessor {
    public static Class wakelockClass;
    public final Object wakelock;

    public UidWakelockAccessor(Object wakelock) {
        this.wakelock = wakelock;
    }

    static {
        try {
            // wakelockClass is null whenever this hidden class cannot be loaded, so code using it
            // must allow for that.
            wakelockClass = Class.forName("com.android.internal.os.BatteryStatsImpl$Uid$Wakelock");
        } catch(Exception exception) {
            if(c_2.g)
                Log.e(ExperimentGroupB.TAG, (exception.getMessage() == null ? "" : exception.getMessage()), exception);
            wakelockClass = null;
        }
    }
}
