/*
 * Handles a cancel tap for a cleaning run held by host. If host.e holds an AppMemoryCleaner, its
 * cancelled flag is set; otherwise the accessibility force-stop task is stopped and k is called on
 * host. Both paths log before and after.
 */
package app.debug;

import android.view.View;

import androidx.appcompat.widget.B1_2;

import com.pelsavio.tmmssuite.wtp.accessibility.SettingsAccessibility;

import app.log.Logger2;

public final class HostScrollCallback implements View.OnClickListener {
    public final B1_2 host;

    public HostScrollCallback(B1_2 foo) {
        this.host = foo;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Logger2.debug("BoastUtils", "click cancel");
        AppMemoryCleaner killThread = (AppMemoryCleaner) this.host.e;
        if (killThread != null) {
            Logger2.log("KillProcessThread cancel");
            killThread.cancelled = true;
        } else {
            SettingsAccessibility.stopForceStopTask();
            this.host.k();
        }
        Logger2.debug("BoastUtils", "canceled");
    }
}
