/*
 * A plain Parcelable holder for an id, a package name, a version string and an enable int, with
 * getters, setters and a toString for logging.
 */
package com.pelsavio.vpn.common;

import android.os.Parcel;
import android.os.Parcelable;

/** A product's VPN module version, passed to the VPN service over binder and kept in the database. */
public class TmVPNVersionInfo implements Parcelable {
    private int id;
    private String pkg;
    private String version;
    private int enable;

    /**
     * Fields stay 0 or null until they are set.
     */
    public TmVPNVersionInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes. Changing only one side misreads every
     * field after the change.
     */
    protected TmVPNVersionInfo(Parcel in) {
        id = in.readInt();
        pkg = in.readString();
        version = in.readString();
        enable = in.readInt();
    }

    /**
     * Unparceling finds this object by the CREATOR name, so it must stay public static.
     */
    public static final Creator<TmVPNVersionInfo> CREATOR = new Creator<TmVPNVersionInfo>() {
        @Override
        public TmVPNVersionInfo createFromParcel(Parcel in) {
            return new TmVPNVersionInfo(in);
        }

        @Override
        public TmVPNVersionInfo[] newArray(int size) {
            return new TmVPNVersionInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(pkg);
        dest.writeString(version);
        dest.writeInt(enable);
    }

    @Override
    public String toString() {
        return "TmVPNVersionInfo{id=" + id + ", pkg=" + pkg + ", version=" + version + ", enable=" + enable + "}";
    }
}
