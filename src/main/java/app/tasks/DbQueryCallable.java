package app.tasks;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import app.billing.ApplyPermissionChoiceCoroutine;
import app.collection.IndexedMap;
import app.layout.state.ConstraintStateSet;
import app.crashfiles.CrashFileStore;
import app.evrivo.EvriVoDemoBinding;
import app.login.MultiPurposeHandler;
import app.melrebex.ResourceRegistry;
import app.permission.util.SystemUtils;
import app.tasks2.BillingClient;
import app.tasks2.BillingEventFactory;
import app.tasks2.BillingResponses;
import com.android.billingclient.api.BillingResult;
import app.tasks3.CrashFileFilter;
import app.tasks3.CrashReporter;
import app.tasks3.DataCollectionToken;
import app.dispatch.TaskRunner;
import app.wifi.db.AlertViews;
import wtpentity.CacheEntry;
import app.workdata.WorkInfoDao;
import app.workdata.WorkInfoRow;
import scanentry.ScanHistoryItem;
import scanentry.UpdateLogItem;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.work.Data;
import androidx.work.impl.WorkDatabase_Impl;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;
import com.pelsavio.tmmssuite.scan.internal.database.updatedb.UpdateDataBase_Impl;
import com.pelsavio.tmmssuite.wifisecurity.internel.database.WifiDataBase_Impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Callable type for several unrelated jobs, chosen by kind. The meaning of owner and query
 * depends on kind, and each branch casts them, so a mismatched pair fails with ClassCastException.
 * Kinds 0, 1, 2 and 7 carry a RoomSQLiteQuery that finalize releases.
 */
public final class DbQueryCallable implements Callable {

    public final int kind;
    public final Object owner;
    public final Object query;

    public DbQueryCallable(Object owner, Object query, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.query = query;
    }

    // Each kind runs a different database query or background task on its owner.
    @Override
    public final Object call() {
        // Any kind other than 0 to 6, including 7, falls into the default branch.
        switch (kind) {
            // Column indexes are looked up once, before the row loop. Text columns are
            // null-checked; numeric columns are read without a null check.
            case 0: {
                final Cursor cursor = DBUtil.query(
                        (ScanDataBase_Impl) ((ActionModeCallbackWrapper) owner).callback,
                        (RoomSQLiteQuery) query, false, null);
                try {
                    final int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    final int columnPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
                    final int columnAppName = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
                    final int columnFileLocate = CursorUtil.getColumnIndexOrThrow(cursor, "FileLocate");
                    final int columnScanTime = CursorUtil.getColumnIndexOrThrow(cursor, "ScanTime");
                    final int columnAppType = CursorUtil.getColumnIndexOrThrow(cursor, "AppType");
                    final int columnScanType = CursorUtil.getColumnIndexOrThrow(cursor, "ScanType");
                    final int columnMarsLeak = CursorUtil.getColumnIndexOrThrow(cursor, "MarsLeak");
                    final int columnMarsPrivacyLevel = CursorUtil.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel");
                    final int columnVirusName = CursorUtil.getColumnIndexOrThrow(cursor, "VirusName");
                    final int columnMarsNewAddLeak = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddLeak");
                    final int columnMarsNewAddPrivacyLevel = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel");
                    final int columnPurged = CursorUtil.getColumnIndexOrThrow(cursor, "Purged");
                    final int columnBehaviorLeak = CursorUtil.getColumnIndexOrThrow(cursor, "BehaviorLeak");
                    // Presized to the row count. The finally block closes the cursor even if
                    // building a row throws.
                    final List<ScanHistoryItem> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String id = cursor.isNull(columnId) ? null : cursor.getString(columnId);
                        final String packageName = cursor.isNull(columnPackageName) ? null : cursor.getString(columnPackageName);
                        final String appName = cursor.isNull(columnAppName) ? null : cursor.getString(columnAppName);
                        final String fileLocate = cursor.isNull(columnFileLocate) ? null : cursor.getString(columnFileLocate);
                        final long scanTime = cursor.getLong(columnScanTime);
                        final int appType = cursor.getInt(columnAppType);
                        final int scanType = cursor.getInt(columnScanType);
                        final String marsLeak = cursor.isNull(columnMarsLeak) ? null : cursor.getString(columnMarsLeak);
                        final int marsPrivacyLevel = cursor.getInt(columnMarsPrivacyLevel);
                        final String virusName = cursor.isNull(columnVirusName) ? null : cursor.getString(columnVirusName);
                        final String marsNewAddLeak = cursor.isNull(columnMarsNewAddLeak) ? null : cursor.getString(columnMarsNewAddLeak);
                        final int marsNewAddPrivacyLevel = cursor.getInt(columnMarsNewAddPrivacyLevel);
                        final int purged = cursor.getInt(columnPurged);
                        final String behaviorLeak = cursor.isNull(columnBehaviorLeak) ? null : cursor.getString(columnBehaviorLeak);
                        result.add(new ScanHistoryItem(id, packageName, appName, fileLocate, scanTime, appType, scanType, marsLeak, marsPrivacyLevel, virusName, marsNewAddLeak, marsNewAddPrivacyLevel, purged, behaviorLeak));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
            // All reads run in one transaction. It is marked successful only after every row is
            // built, so an exception in either pass rolls it back.
            case 1: {
                final WorkInfoDao dao = (WorkInfoDao) owner;
                final RoomDatabase db = (WorkDatabase_Impl) dao.database;
                db.beginTransaction();
                try {
                    final Cursor cursor = DBUtil.query(db, (RoomSQLiteQuery) query, true, null);
                    try {
                        final int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int columnState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
                        final int columnOutput = CursorUtil.getColumnIndexOrThrow(cursor, "output");
                        final int columnRunAttemptCount = CursorUtil.getColumnIndexOrThrow(cursor, "run_attempt_count");
                        // The first pass only collects ids as keys with empty lists, so the two
                        // fill calls know which ids to load. Rows with a null id add no key.
                        final IndexedMap prerequisites = new IndexedMap(0);
                        final IndexedMap dependents = new IndexedMap(0);
                        while (cursor.moveToNext()) {
                            if (!cursor.isNull(columnId)) {
                                final String key = cursor.getString(columnId);
                                if (((ArrayList) prerequisites.getOrDefault(key, null)) == null) {
                                    prerequisites.put(key, new ArrayList());
                                }
                            }
                            if (!cursor.isNull(columnId)) {
                                final String key = cursor.getString(columnId);
                                if (((ArrayList) dependents.getOrDefault(key, null)) == null) {
                                    dependents.put(key, new ArrayList());
                                }
                            }
                        }
                        // Rewind to before the first row so the second pass sees every row again.
                        cursor.moveToPosition(-1);
                        dao.fillPrerequisites(prerequisites);
                        dao.fillDependents(dependents);
                        final List<WorkInfoRow> result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            // A null id, or an id the fill calls left unset, gets an empty list
                            // rather than null.
                            ArrayList<String> p = cursor.isNull(columnId) ? null : (ArrayList<String>) prerequisites.getOrDefault(cursor.getString(columnId), null);
                            if (p == null) {
                                p = new ArrayList();
                            }
                            ArrayList<String> d = cursor.isNull(columnId) ? null : (ArrayList<String>) dependents.getOrDefault(cursor.getString(columnId), null);
                            if (d == null) {
                                d = new ArrayList();
                            }
                            final WorkInfoRow spec = new WorkInfoRow();
                            spec.id = cursor.getString(columnId);
                            spec.state = com.bumptech.glide.c_2.j(cursor.getInt(columnState));
                            spec.output = Data.fromByteArray(cursor.getBlob(columnOutput));
                            spec.runAttemptCount = cursor.getInt(columnRunAttemptCount);
                            spec.prerequisites = p;
                            spec.dependents = d;
                            result.add(spec);
                        }
                        db.setTransactionSuccessful();
                        return result;
                    } finally {
                        // The cursor is closed before the transaction ends.
                        cursor.close();
                    }
                } finally {
                    db.endTransaction();
                }
            }
            case 2: {
                final Cursor cursor = DBUtil.query(
                        (UpdateDataBase_Impl) ((ResourceRegistry) owner).context,
                        (RoomSQLiteQuery) query, false, null);
                try {
                    final int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    final int columnType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
                    final int columnResult = CursorUtil.getColumnIndexOrThrow(cursor, "Result");
                    final int columnDateCreated = CursorUtil.getColumnIndexOrThrow(cursor, "DateCreated");
                    final List<UpdateLogItem> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String id = cursor.isNull(columnId) ? null : cursor.getString(columnId);
                        final int type = cursor.getInt(columnType);
                        final String resultText = cursor.isNull(columnResult) ? null : cursor.getString(columnResult);
                        final long dateCreated = cursor.getLong(columnDateCreated);
                        // The constructor takes type and date before id and result, not column
                        // order.
                        result.add(new UpdateLogItem(type, dateCreated, id, resultText));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
            // Purchase history is paged. The first request sends a null token; each response's
            // continuation token drives the next request, and an empty token ends the loop with ok
            // and every record gathered.
            case 3: {
                final BillingClient client = (BillingClient) owner;
                zzb.zzj("BillingClient", "Querying purchase history, item type: ".concat("subs"));
                final ArrayList records = new ArrayList();
                String token = null;
                final boolean subsSupported = client.subscriptionsSupported;
                final boolean extraParamsSupported = client.extraParamsSupported;
                final Bundle extras = zzb.zzc(subsSupported, extraParamsSupported, true, false, client.versionName);
                MultiPurposeHandler result;
                while (true) {
                    // Checked on every page, though the flag is not changed inside the loop.
                    if (!client.purchaseHistorySupported) {
                        zzb.zzk("BillingClient", "getPurchaseHistory is not supported on current device");
                        result = new MultiPurposeHandler(BillingResponses.notSupported, null, 8);
                        break;
                    }
                    Bundle bundle;
                    try {
                        // A RemoteException stops paging and reports serviceError with no records,
                        // logged with event code 59.
                        bundle = client.service.zzh(6, client.context.getPackageName(), "subs", token, extras);
                    } catch (RemoteException e) {
                        zzb.zzl("BillingClient", "Got exception trying to get purchase history, try to reconnect", e);
                        final BillingResult errorResult = BillingResponses.serviceError;
                        client.logEvent(BillingEventFactory.create(59, 11, errorResult));
                        result = new MultiPurposeHandler(errorResult, null, 8);
                        break;
                    }
                    final ConstraintStateSet parsed = SystemUtils.parseOwnedItems(bundle, "getPurchaseHistory()");
                    final BillingResult responseResult = (BillingResult) parsed.data;
                    // Any non-ok response stops paging; its own code from the parse is logged.
                    if (responseResult != BillingResponses.ok) {
                        client.logEvent(BillingEventFactory.create(parsed.intValue, 11, responseResult));
                        result = new MultiPurposeHandler(responseResult, null, 8);
                        break;
                    }
                    final ArrayList<String> items = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    final ArrayList<String> dataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    final ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    boolean hasEmptyToken = false;
                    // The three lists are read in parallel up to the size of the data list, so the
                    // item and signature lists must be at least as long.
                    for (int i = 0; i < dataList.size(); i++) {
                        final String purchaseData = dataList.get(i);
                        final String signature = signatureList.get(i);
                        final String sku = (String) items.get(i);
                        zzb.zzj("BillingClient", "Purchase record found for sku : " + sku);
                        try {
                            final PurchaseHistoryRecord record = new PurchaseHistoryRecord(purchaseData, signature);
                            final JSONObject jsonObject = record.c;
                            // This token is only checked for emptiness. It is overwritten by the
                            // continuation token once the page is done.
                            token = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
                            if (TextUtils.isEmpty(token)) {
                                zzb.zzk("BillingClient", "BUG: empty/null token!");
                                hasEmptyToken = true;
                            }
                            records.add(record);
                        } catch (JSONException e2) {
                            zzb.zzl("BillingClient", "Got an exception trying to decode the purchase!", e2);
                            // A record that fails to parse ends the whole query with internalError
                            // and a null list. Records from earlier pages are dropped, and the
                            // callback is invoked here directly.
                            final BillingResult errorResult2 = BillingResponses.internalError;
                            client.logEvent(BillingEventFactory.create(51, 11, errorResult2));
                            result = new MultiPurposeHandler(errorResult2, null, 8);
                            final BillingResult failure = (BillingResult) result.value;
                            final ArrayList l = (ArrayList) result.target;
                            ((ApplyPermissionChoiceCoroutine) query).onHistoryResponse(failure, l);
                            return null;
                        }
                    }
                    // An empty purchase token is logged once per page with code 26, but its record
                    // is still kept.
                    if (hasEmptyToken) {
                        client.logEvent(BillingEventFactory.create(26, 11, BillingResponses.internalError));
                    }
                    token = bundle.getString("INAPP_CONTINUATION_TOKEN");
                    zzb.zzj("BillingClient", "Continuation token: " + token);
                    if (TextUtils.isEmpty(token)) {
                        result = new MultiPurposeHandler(BillingResponses.ok, records, 8);
                        break;
                    }
                }
                // The callback on query always receives the outcome, and call() itself returns
                // null.
                final BillingResult m = (BillingResult) result.value;
                final ArrayList l = (ArrayList) result.target;
                ((ApplyPermissionChoiceCoroutine) query).onHistoryResponse(m, l);
                return null;
            }
            case 4: {
                // The query is unboxed, so a null Boolean throws NullPointerException here.
                final boolean isEnabled = (Boolean) query;
                final com.pelsavio.mpa.HistoryManager manager = (com.pelsavio.mpa.HistoryManager) owner;

                final CrashReporter reporter = (CrashReporter) manager.second;

                Object out;
                // With collection disabled, cached crash files matching the filter and the
                // contents of all three report directories are deleted. Waiting reporters are then
                // released through reportsHandled, and an already completed task is returned.
                if (!isEnabled) {
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
                    }
                    final CrashFileFilter filter = CrashReporter.crashFileFilter;
                    for (File file : (List<File>) EvriVoDemoBinding.toFileList(((File) reporter.crashFiles.directory).listFiles(filter))) {
                        file.delete();
                    }
                    EvriVoDemoBinding fileStore = ((CrashFileStore) reporter.reportPersistence.store).binding;
                    CrashFileStore.deleteAll(EvriVoDemoBinding.toFileList(((File) fileStore.firstReportDirectory).listFiles()));
                    CrashFileStore.deleteAll(EvriVoDemoBinding.toFileList(((File) fileStore.secondReportDirectory).listFiles()));
                    CrashFileStore.deleteAll(EvriVoDemoBinding.toFileList(((File) fileStore.thirdReportDirectory).listFiles()));
                    reporter.reportsHandled.trySetResult(null);
                    out = Tasks.forResult(null);
                } else {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
                    }
                    // Completing the token source lets work waiting on data collection proceed.
                    // trySetResult does nothing if it was already completed.
                    DataCollectionToken token = reporter.dataCollection;
                    if (!isEnabled) {
                        throw new IllegalStateException("An invalid data collection token was used.");
                    }
                    ((TaskCompletionSource) token.tokenSource).trySetResult(null);
                    ExecutorService executor = (ExecutorService) reporter.backgroundWorker.executor;
                    MultiPurposeHandler listener = new MultiPurposeHandler(this, executor, 10);
                    // The follow-up runs on the reporter's background executor once manager.first
                    // succeeds.
                    out = ((Task) manager.first).onSuccessTask(executor, listener);
                }
                return out;
            }
            case 5: {
                CrashReporter reporter = (CrashReporter) owner;
                String message = (String) query;
                // The message is passed through unchanged.
                CrashReporter.recordMessage(reporter, message);
                return null;
            }
            case 6: {
                TaskRunner runner = (TaskRunner) owner;
                WorkInfoDao dao = (WorkInfoDao) query;
                return TaskRunner.execute(runner, dao);
            }
            default: {
                // Kind 7 lands here and reads wifi rows. The constructor takes the date first,
                // then id, bssid and name.
                final Cursor cursor = DBUtil.query(
                        (WifiDataBase_Impl) ((AlertViews) owner).database,
                        (RoomSQLiteQuery) query, false, null);
                try {
                    final int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    final int columnBssid = CursorUtil.getColumnIndexOrThrow(cursor, "Bssid");
                    final int columnName = CursorUtil.getColumnIndexOrThrow(cursor, "Name");
                    final int columnDateCreated = CursorUtil.getColumnIndexOrThrow(cursor, "DateCreated");
                    final List<CacheEntry> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String id = cursor.isNull(columnId) ? null : cursor.getString(columnId);
                        final String bssid = cursor.isNull(columnBssid) ? null : cursor.getString(columnBssid);
                        final String name = cursor.isNull(columnName) ? null : cursor.getString(columnName);
                        final long dateCreated = cursor.getLong(columnDateCreated);
                        result.add(new CacheEntry(dateCreated, id, bssid, name));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The query of a Room-backed kind is released only when this callable is collected, not when
     * call() returns. It must not be shared with anything that outlives this object.
     */
    @Override
    public void finalize() throws Throwable {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 7:
                final RoomSQLiteQuery q = (RoomSQLiteQuery) this.query;
                q.release();
                return;
            default:
                super.finalize();
        }
    }
}
