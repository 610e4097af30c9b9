/*
 * Lists installed packages sorted by PackageNameComparator and approves one or all of them into
 * the white list. loadInstalledPackages fills two parallel lists: display maps for the adapter and
 * the matching PackageInfo objects. The index of a list row is therefore also its index into
 * packageInfos. Approving copies the package's stored scan result, if any, into the white list and
 * resets its status in the listener registry.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelsavio.tmmssuite.antimalware.db.WhiteListDb;
import com.pelsavio.tmmssuite.antimalware.event.ListenerRegistry;
import scanentry.ScanRecord;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.util.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*
 * Approve white-list apps from installed apps
 */
public class PrivacyAddInstalledApprovalActivity extends PrivacyAddApprovalActivity {

    private ApprovalListAdapter adapter = null;
    /**
     * Row maps with ItemName and ItemInfo keys. The adapter holds this same list, so it is changed
     * in place and never replaced.
     */
    private List adapterData = null;
    /**
     * Same order and length as adapterData; approveAt indexes it with the list position.
     */
    private List packageInfos = null;

    /**
     * Without a stored scan record the entry gets empty leak text, level 0, no original-app label
     * or package, and isOriginal 0. The app label held in pkgName goes into the name field, and
     * sourceDir is used as the file location.
     */
    private void approvePackage(PackageInfo pi) {
        String originalAppPkg = null;
        String pkgName = pi.applicationInfo.loadLabel(getPackageManager()).toString();

        ScanRecord scanInfo = ListenerRegistry.getInstance(this).getScanRecord(pi.packageName);
        String leakInfo = "";
        int level = 0;
        String originalAppLabel = null;
        int isOriginal = 0;

        if (scanInfo != null) {
            leakInfo = scanInfo.marsResult.leakInfo;
            level = scanInfo.marsResult.privacyLevel;
            originalAppLabel = scanInfo.marsResult.label;
            originalAppPkg = scanInfo.marsResult.originalAppPkgName;
            isOriginal = scanInfo.marsResult.isOriginal;
        }

        WhiteListDb.getInstance(this).addApp(pi.packageName, pi.versionCode, pi.versionName, pkgName, pi.applicationInfo.sourceDir,
                leakInfo, level, originalAppLabel, originalAppPkg, isOriginal);

        ListenerRegistry.getInstance(getApplicationContext()).updateStatus(pi.applicationInfo.sourceDir, 0);
    }

    private void loadInstalledPackages() {
        PackageManager pm = getPackageManager();
        // Both lists are cleared together so they stay aligned on every reload.
        adapterData.clear();
        packageInfos.clear();

        List packages = PackageUtil.getInstalledPackages(this, true);
        if (packages != null) {
            Collections.sort(packages, new PackageNameComparator(this));
            for (String packageName : (List<String>) packages) {
                try {
                    // A package whose lookup fails is skipped in both lists, which keeps the two
                    // indexes matched.
                    PackageInfo pi = pm.getPackageInfo(packageName, 0);
                    if (pi != null) {
                        String pkgName = pi.applicationInfo.loadLabel(getPackageManager()).toString();
                        String pkgVersion = pi.versionName;
                        HashMap map = new HashMap();
                        map.put("ItemName", pkgName);
                        // The info line is a string resource followed directly by versionName.
                        map.put("ItemInfo", getString(2131231260) + pkgVersion);
                        adapterData.add(map);
                        packageInfos.add(pi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean approveAt(int position) {
        PackageInfo packageInfo = (PackageInfo) packageInfos.get(position);
        approvePackage(packageInfo);
        return true;
    }

    /**
     * Approves every listed package and returns true even when the list is empty.
     */
    @Override
    protected boolean approveAll() {
        for (PackageInfo pi : (List<PackageInfo>) packageInfos) {
            approvePackage(pi);
        }

        return true;
    }

    @Override
    protected int getItemCount() {
        return adapter.getCount();
    }

    @Override
    protected void reloadItems() {
        loadInstalledPackages();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists must exist before loadInstalledPackages runs and before the adapter is bound
        // to adapterData. The first onResume then loads them again.
        adapterData = new ArrayList();
        packageInfos = new ArrayList();
        loadInstalledPackages();

        adapter = new ApprovalListAdapter(this, this, adapterData, 2130903177,
                new String[] { "ItemName", "ItemInfo" }, new int[] {
                        R.id.item_name, R.id.item_info });
        setListAdapter(adapter);
        getListView().setOnItemClickListener(adapter);
        getListView().setOnItemLongClickListener(adapter);
    }
}
