/*
 * Approves entries taken from the rows of ApprovedListDb.queryAll, moving each into the white list
 * and resetting its status in the listener registry. approveAt and approveAll each run a fresh
 * query and walk that cursor, so list positions must follow the query's row order. The adapter
 * created in onCreate supplies the item count and the reload.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;

import com.pelsavio.tmmssuite.antimalware.db.ApprovedListDb;
import com.pelsavio.tmmssuite.antimalware.db.WhiteListDb;
import com.pelsavio.tmmssuite.antimalware.event.ListenerRegistry;
import com.pelsavio.tmmssuite.antimalware.ui.ItemType;

/*
 * Approve apps from the history records
 */
public class PrivacyAddHistoryApprovalActivity extends PrivacyAddApprovalActivity {

    /**
     * Created in onCreate; getItemCount and reloadItems use it, so they work only after that.
     */
    HistoryApprovalAdapter adapter = null;

    /**
     * Copies one cursor row into the white list and returns whether it was written. Type names an
     * ItemType constant, and a null or unknown name falls back to NONE through the caught
     * exception. APP rows need the package installed to get its version code and name, so a
     * missing package returns false with nothing written. Other types are stored without version
     * data.
     */
    private boolean approveRecord(Cursor approveCursor) {
        String packageName = approveCursor.getString(approveCursor.getColumnIndex("PackageName"));
        String appName = approveCursor.getString(approveCursor.getColumnIndex("AppName"));
        String leakInfo = approveCursor.getString(approveCursor.getColumnIndex("MarsLeak"));
        int privacyLevel = approveCursor.getInt(approveCursor.getColumnIndex("MarsPrivacyRiskLevel"));
        String originalAppLabel = approveCursor.getString(approveCursor.getColumnIndex("MarsOriginalAppLabel"));
        String originalAppPkg = approveCursor.getString(approveCursor.getColumnIndex("MarsOriginalAppPkgName"));
        int isOriginal = approveCursor.getInt(approveCursor.getColumnIndex("MarsIsOriginal"));
        String fileLocate = approveCursor.getString(approveCursor.getColumnIndex("fileLocate"));
        String type = approveCursor.getString(approveCursor.getColumnIndex("Type"));
        
        ItemType itemType;
        try {
            itemType = ItemType.valueOf(type);
        } catch (Exception e) {
            itemType = ItemType.NONE;
        }

        if (itemType == ItemType.APP) {
            PackageManager pm = getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            WhiteListDb.getInstance(this).addApp(packageName, pi.versionCode, pi.versionName, appName, fileLocate,
                    leakInfo, privacyLevel, originalAppLabel, originalAppPkg, isOriginal);
        } else {
            WhiteListDb.getInstance(this).addItem(packageName, appName, fileLocate,
                    leakInfo, privacyLevel, originalAppLabel, originalAppPkg, isOriginal);
        }
        
        // Status 0 is set for the stored file location once the row is in the white list.
        ListenerRegistry.getInstance(getApplicationContext()).updateStatus(fileLocate, 0);

        return true;
    }

    /**
     * Moves a new query's cursor to the given row and approves it; a null cursor gives false.
     */
    @Override
    protected boolean approveAt(int position) {
        boolean approved = false;
        Cursor approveCursor = ApprovedListDb.getInstance(getApplicationContext()).queryAll();

        if (approveCursor != null) {
            approveCursor.moveToPosition(position);
            approved = approveRecord(approveCursor);
            approveCursor.close();
        }
        return approved;
    }

    /**
     * Returns true when at least one row was approved, because the first true result is kept and
     * later false results cannot undo it. An empty cursor makes isAfterLast true at once, so the
     * loop is skipped and false is returned.
     */
    @Override
    protected boolean approveAll() {
        Cursor approveCursor = ApprovedListDb.getInstance(getApplicationContext()).queryAll();
        boolean approved = false;

        if (approveCursor != null) {
            approveCursor.moveToFirst();
            while (!approveCursor.isAfterLast()) {
                boolean ret = approveRecord(approveCursor);
                if (!approved) {
                    approved = ret;
                }
                approveCursor.moveToNext();
            }

            approveCursor.close();
        }

        return approved;
    }

    @Override
    protected int getItemCount() {
        return adapter.getCount();
    }

    @Override
    protected void reloadItems() {
        adapter.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is registered as both the click and the long-click listener, so it handles
        // all taps on list items.
        adapter = new HistoryApprovalAdapter(this, this, 2130903177);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(adapter);
        getListView().setOnItemLongClickListener(adapter);
    }
}
