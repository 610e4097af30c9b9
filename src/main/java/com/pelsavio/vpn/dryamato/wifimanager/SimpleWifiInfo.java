/*
 * Carries a Wi-Fi network's SSID and BSSID across an Android Parcel or Java serialization; Parcels
 * are rebuilt through CREATOR.
 */
package com.pelsavio.vpn.dryamato.wifimanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SimpleWifiInfo implements Parcelable , Serializable  {
    public static final Creator CREATOR = new SimpleWifiInfoCreator();
    public String ssid;
    public String bssid;

    /**
     * Reads in writeToParcel's order, ssid then bssid, so the two methods must change together.
     */
    public SimpleWifiInfo(Parcel oIn) {
        this.ssid = oIn.readString();
        this.bssid = oIn.readString();
    }

    public SimpleWifiInfo(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        // Only ssid is compared; bssid is ignored.
        return obj instanceof SimpleWifiInfo && this.ssid.equals(((SimpleWifiInfo) obj).ssid);
    }

    public void writeToParcel(Parcel oOut, int flags) {
        oOut.writeString(this.ssid);
        oOut.writeString(this.bssid);
    }
}
