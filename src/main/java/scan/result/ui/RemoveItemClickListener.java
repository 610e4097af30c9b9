/*
 * A click listener removes the scan-result row at a fixed position. It does nothing but show a
 * toast while a scan runs. For type 1 (an app) it launches the system uninstall screen and tracks
 * the action. For type 2 (a file) it deletes the file directly, and on success drops the record,
 * schedules a reminder, removes the row and restarts ScanningResultActivity. If deletion fails, it
 * stores the path on the activity and retries through a saved storage URI, or asks for access
 * through AllowPermissionsActivity. Any other type is only logged.
 */
package scan.result.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;


import app.alert.ScanAlertHelper;
import app.log.AppGlobals;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.scan3.ScanRecordManager;
import app.scan7.ScanManager;
import storage.StorageHelper;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.io.File;
import java.util.ArrayList;

import security.scan.ScanItem2;

public final class RemoveItemClickListener implements View.OnClickListener {
  @Override
  public void onClick(View view) {
    // This check comes first, so no item is touched during an active scan.
    if (ScanManager.isScanning()) {
      Toast.makeText(activity, 2131888250, Toast.LENGTH_SHORT).show();
      return;
    }
    // position was captured when the row was bound; the item is read from the shared list at click
    // time.
    ScanItem2 item = (ScanItem2) scanAdapter.items.get(position);

    if (item == null) return;

    int scanResultType = item.type;
    String packageName = item.packageName;
    String tag = ScanResultAdapter.TAG;
    Logger2.debug(tag, "in removeItem position = " + position + " scanResultType = " + scanResultType
        + " packageName = " + packageName);

    final ArrayList items = scanAdapter.items;

    String path;
    String logMsg;
    // App items are only handed to the uninstall screen. The list is left unchanged here, and
    // removal happens elsewhere once the package is gone.
    if (scanResultType == 1) {
      Uri packageURI = Uri.parse("package:" + packageName);
      Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
      activity.startActivity(uninstallIntent);
      logMsg = "ll list count:" + items.size(); Logger2.debug(tag, logMsg);
      String threatType = FireBaseTracker.getThreatType(item.virusName, item.privacyLevel);
      FireBaseTracker.getInstance(AppGlobals.appContext)
          .trackThreatScanAction("result_list",
              "remove", null, item.appName, item.packageName, threatType, item.virusName);
    } else if (scanResultType == 2) {
      path = item.filePath;
      // Strips one leading space before building the File. This assumes filePath is non-empty.
      if (path.charAt(0) == ' ') {
        path = path.substring(1);
      }
      File file = new File(path);

      // Only regular files are deleted. Anything else, such as a path that no longer exists, goes
      // to the final else, which drops the record and row without deleting anything.
      if (file.isFile()) {
        logMsg = file.getAbsolutePath();
        Logger2.debug(tag, logMsg);

        boolean deleteResult = file.delete();
        if (deleteResult) {
          Logger2.debug(tag, "Delete file success: " + item.filePath);
          // For file items the record store is keyed by the file path, even though the method
          // takes a package.
          ScanRecordManager.Companion.getDefaultInstance().removeByPackage(item.filePath);
          ScanAlertHelper.scheduleReminder(activity);
          // The row is removed before notifyDataSetChanged, so the adapter sees the shorter list,
          // and then the result screen is started again.
          items.remove(position);
          scanAdapter.notifyDataSetChanged();
          activity.startActivity(new Intent(activity, ScanningResultActivity.class));
          logMsg = "List count:" + items.size(); Logger2.debug(tag, logMsg);
        } else {
          logMsg = "Fail to delete file: " + item.filePath;
          Logger2.error(tag, logMsg);

          // The adapter's host is cast back to the result activity. The path is stored there, and
          // the URI deletion and row removal below read it back.
          ScanningResultActivity resultActivity = (ScanningResultActivity) scanAdapter.host;
          resultActivity.pendingDeletePath = item.filePath;
          // Retry the deletion through the stored external storage URI, else ask for access
          if (PrefsHolder.hasStorageAccess()) {
            // The URI string is read only when hasStorageAccess reports access.
            String uriString = PrefsHolder.prefs.getString("external_storage_uri", null);
            Uri uri = Uri.parse(uriString);
            Logger2.debug(ScanningResultActivity.TAG, "uri string:" + uriString + ", uri name:" + uri);
            if (StorageHelper.deleteFile(resultActivity, uri, resultActivity.pendingDeletePath)) {
              ScanAlertHelper.scheduleReminder(resultActivity.context);
              // Removes by path rather than by position, through the adapter's removeItemByPath.
              resultActivity.resultAdapter.removeItemByPath(resultActivity.pendingDeletePath);
            } else {
              Intent intent = new Intent(resultActivity, AllowPermissionsActivity.class);
              intent.putExtra("is_source", "from_scan_result");
              // Request code 20 is used in both fallbacks, whether the URI deletion fails or there
              // is no stored access.
              resultActivity.startActivityForResult(intent, 20);
            }
          } else {
            Intent intent = new Intent(resultActivity, AllowPermissionsActivity.class);
            intent.putExtra("is_source", "from_scan_result");
            resultActivity.startActivityForResult(intent, 20);
          }
        }
      } else {
        ScanRecordManager.Companion.getDefaultInstance().removeByPackage(item.filePath);
        ScanAlertHelper.scheduleReminder(activity);
        items.remove(position);
        scanAdapter.notifyDataSetChanged();
        activity.startActivity(new Intent(activity, ScanningResultActivity.class));
      }
      // Reached for every file item whether or not deletion succeeded. Only the file name taken
      // from the path is reported.
      String threatType = FireBaseTracker.getThreatType(item.virusName, item.privacyLevel);
      FireBaseTracker.getInstance(AppGlobals.appContext)
          .trackThreatScanAction("result_list",
              "remove",
              FireBaseTracker.getFileNameByPath(item.filePath), null, null, threatType,
              item.virusName);
    } else {
      // Unknown types only log an error; the list is not changed.
      logMsg = "In removeItem, UNKONW scan result malware location type(" + scanResultType
          + ").";
      Logger2.error(tag, logMsg);
    }
  }

  /**
   * Fixed at bind time and used as the index into scanAdapter.items.
   */
  public final int position;
  public final ScanningResultActivity activity;
  public final ScanResultAdapter scanAdapter;

  public RemoveItemClickListener(ScanResultAdapter adapter, ScanningResultActivity activity, int position) {
    scanAdapter = adapter;
    this.position = position;
    this.activity = activity;
  }
}
