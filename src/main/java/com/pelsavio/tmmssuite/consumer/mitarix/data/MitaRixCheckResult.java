/*
 * Each check's code lives in an int field with a get/set pair named after the check, and
 * writeToParcel puts eighteen of those fields into the parcel, one int apiece, from
 * parentControlStatus to scanPermissionStatus. Reading depends on that order alone. Reordering,
 * inserting or removing a writeInt here without the same change in AppParcelCreator type 11
 * therefore shifts every later code onto the wrong check, and this includes results already kept
 * in MMKV.
 */
package com.pelsavio.tmmssuite.consumer.mitarix.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AppParcelCreator;

/**
 * The stored outcome of the things-to-fix checks: one status code per check (0 until the check has
 * run; otherwise the code the check returned, 10 meaning nothing to fix). The checks write it under
 * their check names and the dashboard reads the <name>Status fields. It is kept in MMKV as a parcel;
 * AppParcelCreator type 11 reads the eighteen check codes back in the order written here.
 */
public class MitaRixCheckResult implements Parcelable {
    /**
     * A raw Creator whose number 11 picks this class's reader.
     */
    public static final Parcelable.Creator CREATOR = new AppParcelCreator(11);

    /**
     * The fields up to scanPermissionStatus are declared in parcel order, and each starts at 0,
     * the code for a check that has not run.
     */
    public int parentControlStatus;
    public int systemTunerStatus;
    public int rootStatus;
    public int lockScreenStatus;
    public int symeNixStatus;
    public int facebookPrivacyStatus;
    public int twitterPrivacyStatus;
    public int ldpStatus;
    public int ignoreBatteryPermissionStatus;
    public int unknownSourceStatus;
    public int evriVoStatus;
    public int drawOverPermissionStatus;
    public int realtimeScanStatus;
    public int wifiCheckerStatus;
    public int notificationPermissionStatus;
    public int usbDebugStatus;
    public int webGuardStatus;
    public int scanPermissionStatus;
    /**
     * protectionStatus to safeWebStatus have no accessors here and are not written by
     * writeToParcel, so their values are not kept with the parcel.
     */
    public int protectionStatus;
    public int passwordManagerStatus;
    public int harmfulAppStatus;
    public int deviceStatus;
    public int serviceStatus;
    public int featureStatus;
    public int safeWebStatus;

    public int getParentControl() {
        return parentControlStatus;
    }

    /**
     * Setters store the code as given, with no range check. For example, setParentControl(10)
     * makes parentControlStatus 10, meaning nothing to fix, and it is the first int that the next
     * writeToParcel writes.
     */
    public void setParentControl(int status) {
        parentControlStatus = status;
    }

    public int getSystemTuner() {
        return systemTunerStatus;
    }

    public void setSystemTuner(int status) {
        systemTunerStatus = status;
    }

    public int getRoot() {
        return rootStatus;
    }

    public void setRoot(int status) {
        rootStatus = status;
    }

    public int getLockScreen() {
        return lockScreenStatus;
    }

    public void setLockScreen(int status) {
        lockScreenStatus = status;
    }

    public int getSymeNix() {
        return symeNixStatus;
    }

    public void setSymeNix(int status) {
        symeNixStatus = status;
    }

    public int getFacebookPrivacy() {
        return facebookPrivacyStatus;
    }

    public void setFacebookPrivacy(int status) {
        facebookPrivacyStatus = status;
    }

    public int getTwitterPrivacy() {
        return twitterPrivacyStatus;
    }

    public void setTwitterPrivacy(int status) {
        twitterPrivacyStatus = status;
    }

    public int getLdp() {
        return ldpStatus;
    }

    public void setLdp(int status) {
        ldpStatus = status;
    }

    public int getIgnoreBatteryPermission() {
        return ignoreBatteryPermissionStatus;
    }

    public void setIgnoreBatteryPermission(int status) {
        ignoreBatteryPermissionStatus = status;
    }

    public int getUnknownSource() {
        return unknownSourceStatus;
    }

    public void setUnknownSource(int status) {
        unknownSourceStatus = status;
    }

    public int getEvriVo() {
        return evriVoStatus;
    }

    public void setEvriVo(int status) {
        evriVoStatus = status;
    }

    public int getDrawOverPermission() {
        return drawOverPermissionStatus;
    }

    public void setDrawOverPermission(int status) {
        drawOverPermissionStatus = status;
    }

    public int getRealtimeScan() {
        return realtimeScanStatus;
    }

    public void setRealtimeScan(int status) {
        realtimeScanStatus = status;
    }

    public int getWifiChecker() {
        return wifiCheckerStatus;
    }

    public void setWifiChecker(int status) {
        wifiCheckerStatus = status;
    }

    public int getNotificationPermission() {
        return notificationPermissionStatus;
    }

    public void setNotificationPermission(int status) {
        notificationPermissionStatus = status;
    }

    public int getUsbDebug() {
        return usbDebugStatus;
    }

    public void setUsbDebug(int status) {
        usbDebugStatus = status;
    }

    public int getWebGuard() {
        return webGuardStatus;
    }

    public void setWebGuard(int status) {
        webGuardStatus = status;
    }

    public int getScanPermission() {
        return scanPermissionStatus;
    }

    public void setScanPermission(int status) {
        scanPermissionStatus = status;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parentControlStatus);
        dest.writeInt(systemTunerStatus);
        dest.writeInt(rootStatus);
        dest.writeInt(lockScreenStatus);
        dest.writeInt(symeNixStatus);
        dest.writeInt(facebookPrivacyStatus);
        dest.writeInt(twitterPrivacyStatus);
        dest.writeInt(ldpStatus);
        dest.writeInt(ignoreBatteryPermissionStatus);
        dest.writeInt(unknownSourceStatus);
        dest.writeInt(evriVoStatus);
        dest.writeInt(drawOverPermissionStatus);
        dest.writeInt(realtimeScanStatus);
        dest.writeInt(wifiCheckerStatus);
        dest.writeInt(notificationPermissionStatus);
        dest.writeInt(usbDebugStatus);
        dest.writeInt(webGuardStatus);
        // Last of the eighteen ints, so the parcel is exactly eighteen ints long and nothing
        // follows the scan-permission code.
        dest.writeInt(scanPermissionStatus);
    }
}
