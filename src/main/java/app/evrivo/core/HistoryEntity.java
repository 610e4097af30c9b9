package app.evrivo.core;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One Pay Guard check, a row of the EvriVoHistory table: the checked app, the Wi-Fi, device, app
 * and overlay results of the check, and when it ran.
 */
@Entity(tableName = "EvriVoHistory")
public final class HistoryEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "_id")
    public String id = "";

    @ColumnInfo(name = "PackageName")
    public String packageName;

    @ColumnInfo(name = "AppName")
    public String appName;

    @ColumnInfo(name = "WifiStatus")
    public int wifiStatus;

    @ColumnInfo(name = "DeviceStatus")
    public int deviceStatus;

    @ColumnInfo(name = "AppStatus")
    public int appStatus;

    @ColumnInfo(name = "OverlayType")
    public int overlayType;

    @ColumnInfo(name = "CheckDate")
    public long checkDate;

    public HistoryEntity() {
    }

    public HistoryEntity(int wifiStatus, int deviceStatus, int appStatus, int overlayType, long checkDate,
                         String id, String packageName, String appName) {
        this.wifiStatus = wifiStatus;
        this.deviceStatus = deviceStatus;
        this.appStatus = appStatus;
        this.overlayType = overlayType;
        this.checkDate = checkDate;
        this.id = id;
        this.packageName = packageName;
        this.appName = appName;
    }
}
