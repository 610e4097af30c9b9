// Stand-in for Tencent MMKV's ParcelableMMKV (com.tencent:mmkv), the parcel that hands a store to
// another process. The stand-in MMKV keeps no shared memory, so the two descriptors are only carried.
package com.tencent.mmkv;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

/**
 * Carries a store's id and key with its two descriptors, written in the order app.parcel.AppParcelCreator
 * type 0 reads them back: id, descriptor, meta descriptor, key.
 */
public final class ParcelableMMKV implements Parcelable {
    private final String mmapID;
    private final int ashmemFD;
    private final int ashmemMetaFD;
    private final String cryptKey;

    public ParcelableMMKV(int ashmemFD, int ashmemMetaFD, String mmapID, String cryptKey) {
        this.ashmemFD = ashmemFD;
        this.ashmemMetaFD = ashmemMetaFD;
        this.mmapID = mmapID;
        this.cryptKey = cryptKey;
    }

    @Override
    public int describeContents() {
        return CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mmapID);
        ParcelFileDescriptor.adoptFd(ashmemFD).writeToParcel(dest, flags);
        ParcelFileDescriptor.adoptFd(ashmemMetaFD).writeToParcel(dest, flags);
        dest.writeString(cryptKey);
    }
}
