/*
 * Holds one power consumer's drain figures and identity, and orders consumers by power. The full
 * constructor stores its arguments, puts a zeroed stats entry and an empty extra map in place, and
 * for type 7 with a uid fills in name and system status through BatterySipperExtend. That lookup
 * first tries packageCache under the uid string and otherwise asks PackageManager for the packages
 * that own the uid. compareTo ranks higher power first.
 */
package batterystats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.datacollect.battery.BatterySipperExtend;

import java.util.HashMap;

public abstract class BatterySipper implements Comparable {
    /**
     * Keyed by the decimal uid string (uid 10057 gives "10057") with CachedAppInfo values; the
     * constructor reads it through the BatterySipperExtend cast.
     */
    public final HashMap packageCache = new HashMap();
    public final Context context;
    /**
     * Value compared by compareTo; comes straight from the constructor argument.
     */
    public double power;
    public int type;
    public UidAccessor uid;
    public int drainCount;
    public String sipperName;
    public String packageLabel;
    public HashMap extra;
    public WhitelistEntry stats;
    public double percent;
    public long cpuTime;
    public long wakelockTime;
    public long foregroundTime;
    public long wifiTime;
    public long mobileTime;

    /**
     * Leaves context null and stats, extra, uid and both name fields unset, unlike the full
     * constructor.
     */
    public BatterySipper() {
        this.drainCount = 0;
        this.context = null;
    }

    public BatterySipper(android.content.Context context, java.lang.String name, int type, UidAccessor uid, double power) {
        this.drainCount = 0;
        this.context = context;
        this.sipperName = name;
        this.uid = uid;
        this.type = type;
        this.packageLabel = "";
        // Every counter of the new entry is set to zero before it becomes stats.
        WhitelistEntry entry = new WhitelistEntry();
        entry.cpuTime = 0;
        entry.cpuForegroundTime = 0;
        entry.wakeLockTime = 0;
        entry.gpsTime = 0;
        entry.wifiRunningTime = 0;
        entry.wifiScanTime = 0;
        entry.bluetoothTime = 0;
        entry.cameraTime = 0;
        entry.flashlightTime = 0;
        entry.audioTime = 0;
        entry.videoTime = 0;
        entry.mobileRxPackets = 0;
        entry.mobileTxPackets = 0;
        entry.wifiRxPackets = 0;
        entry.wifiTxPackets = 0;
        entry.mobileRxBytes = 0;
        entry.mobileTxBytes = 0;
        this.stats = entry;
        this.extra = new HashMap();
        this.power = power;
        // This branch casts this to BatterySipperExtend, so any other subclass built with type 7
        // and a non-null uid throws ClassCastException.
        if(type == 7 && uid != null) {
            BatterySipperExtend extend = (BatterySipperExtend)this;
            // getUid yields 0 when reflection fails, which then takes the uid 0 path below.
            int appUid = uid.getUid();
            // UIDs below 10000 are reserved for the system
            if(appUid < 10000)
                extend.isUserApp = true;
            String uidKey = Integer.toString(appUid);
            // A cache hit copies label, package name and system flag and marks the sipper
            // initialized without calling PackageManager.
            if(extend.packageCache.containsKey(uidKey)) {
                CachedAppInfo info = (CachedAppInfo)extend.packageCache.get(uidKey);
                extend.packageLabel = info.label;
                extend.sipperName = info.packageName;
                extend.isUserApp = info.system;
                extend.isInitialized = true;
            } else {
                PackageManager pm = extend.context.getPackageManager();
                String packages[] = pm.getPackagesForUid(appUid);
                // Null means no package owns the uid; uid 0 gets a fixed name, a sipper named
                // "mediaserver" is renamed, and any other keeps its name.
                if(packages == null) {
                    if(appUid == 0)
                        extend.sipperName = "Android OS";
                    else
                    if("mediaserver".equals(extend.sipperName))
                        extend.sipperName = "Mediaserver";
                    extend.isInitialized =  true;
                } else {
                    int j = 0;
                    // Stops at the first package with the FLAG_SYSTEM bit set; if the uid check
                    // already set isUserApp, no package is examined.
                    while (j < packages.length && !extend.isUserApp) {
                        String packageName = packages[j];
                        try {
                            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                            extend.isUserApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
                        } catch (PackageManager.NameNotFoundException e1) {
                            if (MpaLog.ERROR)
                                Log.e(BatterySipperExtend.TAG, e1.getMessage(), e1.getCause());
                        }

                        ++j;
                    }

                    // The PackageManager result is not stored in packageCache.
                    extend.isInitialized = false;
                }
            }
        }
    }


    /**
     * Descending by power: with this.power 5.0 and the other 2.0, Double.compare(2.0, 5.0) returns
     * -1, so this sorts first; a non-BatterySipper argument throws ClassCastException.
     */
    @Override
    public final int compareTo(Object l) {
        return Double.compare(((BatterySipper) l).power, this.power);
    }
}
