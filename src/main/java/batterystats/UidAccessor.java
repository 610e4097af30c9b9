/*
 * Wraps an object of the internal BatteryStatsImpl$Uid class and reads its uid by reflection. The
 * static initializer resolves the class once. If that fails, uidClass stays null.
 */
package batterystats;

import android.util.Log;

import com.pelsavio.mpa.MpaLog;

import java.lang.reflect.Method;

final public class UidAccessor {
    public static Class uidClass;

    public final Object uid;

    public UidAccessor(Object uid)
    {
        this.uid = uid;
    }

    static {
        try {
            uidClass = Class.forName("com.android.internal.os.BatteryStatsImpl$Uid");
        }
        catch(Exception exception) {
            if(MpaLog.ERROR)
                Log.e(ExperimentGroupB.TAG, (exception.getMessage() == null ? "" : exception.getMessage()), exception);
            uidClass = null;
        }
    }

    /**
     * getUid is looked up on every call. Any failure, including a null uidClass, is logged when
     * MpaLog.ERROR is set and gives 0, which callers cannot tell apart from uid 0.
     */
    public final int getUid() {
        int value;
        try {
            Method method = uidClass.getMethod("getUid", new Class[0]);
            value = ((Integer)method.invoke(uid, new Object[0])).intValue();
        } catch(Exception e) {
            if(MpaLog.ERROR)
                Log.e(ExperimentGroupB.TAG, (e.getMessage() == null ? "" : e.getMessage()), e);
            value = 0;
        }
        return value;
    }
}
