/*
 * Parcelable.Creator for SimpleWifiInfo: rebuilds one through its Parcel constructor and allocates
 * typed arrays.
 */
package com.pelsavio.vpn.dryamato.wifimanager;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleWifiInfoCreator implements Parcelable.Creator {
    SimpleWifiInfoCreator() {
    }

    public SimpleWifiInfo createFromParcel(Parcel oIn) {
        return new SimpleWifiInfo(oIn);
    }

    public SimpleWifiInfo[] newArray(int size) {
        return new SimpleWifiInfo[size];
    }
}
