/*
 * Click listener for an item of AppListAdapter: on click it passes the host adapter's activity and
 * the item's package name to PackageUtil.handleAppAction.
 */
package app.crash;

import android.view.View;

import app.info.ToggleAppInfo;
import com.pelsavio.tmmssuite.core.util.PackageUtil;

import com.pelsavio.appmanager.ui.PreInstalledAppsActivity;

public final class PreInstalledAppClickListener implements View.OnClickListener {
    public final AppListAdapter host;
    public final ToggleAppInfo item;

    public PreInstalledAppClickListener(AppListAdapter host, ToggleAppInfo item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        PreInstalledAppsActivity activity = host.activity;
        PackageUtil.handleAppAction(activity, this.item.pkgName);
    }
}
