package batterystats;

import android.util.Log;

import com.bumptech.glide.c_2;

final public class UidProcAccessor {
    public static Class procClass;
    public final Object proc;

    public UidProcAccessor(Object proc) {
        this.proc = proc;
    }

    static {
        try {
            // procClass is null whenever this hidden class cannot be loaded, so code using it must
            // allow for that.
            procClass = Class.forName("com.android.internal.os.BatteryStatsImpl$Uid$Proc");
        } catch(Exception exception) {
            if(c_2.g)
                Log.e(ExperimentGroupB.TAG, (exception.getMessage() == null ? "" : exception.getMessage()), exception);
            procClass = null;
        }
    }
}
