/*
 * Runs one of four jobs and returns its result. Kind 0 reads scan history rows into
 * ScanHistoryItem objects, kind 2 reads update-log rows into UpdateLogItem objects, kind 3 pages
 * through subscription purchase history and hands the outcome to a callback, and every other kind
 * reads Wi-Fi cache rows into CacheEntry objects. Each database branch looks up all column indexes
 * once, walks the cursor into a list sized by its row count, and closes the cursor in a finally
 * block. call never releases the query; that is left to finalize.
 */
package app.tasks;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import app.billing.ApplyPermissionChoiceCoroutine;
import app.layout.state.ConstraintStateSet;
import app.login.MultiPurposeHandler;
import app.melrebex.ResourceRegistry;
import app.permission.util.SystemUtils;
import app.tasks2.BillingClient;
import app.tasks2.BillingEventFactory;
import app.tasks2.BillingResponses;
import com.android.billingclient.api.BillingResult;
import app.wifi.db.AlertViews;
import wtpentity.CacheEntry;
import scanentry.ScanHistoryItem;
import scanentry.UpdateLogItem;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.room.RoomSQLiteQuery;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.zzb;
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;
import com.pelsavio.tmmssuite.scan.internal.database.updatedb.UpdateDataBase_Impl;
import com.pelsavio.tmmssuite.wifisecurity.internel.database.WifiDataBase_Impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Callable type for several unrelated jobs, chosen by kind. The meaning of owner and query
 * depends on kind, and each branch casts them, so a mismatched pair fails with ClassCastException.
 * Kinds 0, 2 and 7 carry a RoomSQLiteQuery that finalize releases.
 */
public final class DbQueryCallable implements Callable {

    /**
     * Selects the branch taken in call and decides whether finalize releases query.
     */
    public final int kind;
    /**
     * Kind 0 expects an ActionModeCallbackWrapper whose callback is the scan database, and kind 2
     * a ResourceRegistry whose context is the update database. Kind 3 expects a BillingClient, and
     * every other kind an AlertViews whose database is the Wi-Fi database.
     */
    public final Object owner;
    /**
     * Holds a RoomSQLiteQuery for the database kinds. For kind 3 it is the
     * ApplyPermissionChoiceCoroutine that receives the history result.
     */
    public final Object query;

    public DbQueryCallable(Object owner, Object query, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.query = query;
    }

    // Each kind runs a different database query or background task on its owner.
    @Override
    public final Object call() {
        // Any kind without a case here, including 7, falls into the default branch.
        switch (kind) {
            case 0: {
                final Cursor cursor = DBUtil.query(
                        (ScanDataBase_Impl) ((ActionModeCallbackWrapper) owner).callback,
                        (RoomSQLiteQuery) query, false, null);
                try {
                    // All indexes are looked up before any row is read, so a missing column throws
                    // at once rather than partway through building the list.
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
                    // The list is sized from the row count; a query with no rows gives an empty
                    // list, never null.
                    final List<ScanHistoryItem> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String id = cursor.isNull(columnId) ? null : cursor.getString(columnId);
                        final String packageName = cursor.isNull(columnPackageName) ? null : cursor.getString(columnPackageName);
                        final String appName = cursor.isNull(columnAppName) ? null : cursor.getString(columnAppName);
                        final String fileLocate = cursor.isNull(columnFileLocate) ? null : cursor.getString(columnFileLocate);
                        // Numeric columns are read without an isNull check, unlike the text
                        // columns, where SQL NULL becomes a Java null.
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
                        // Arguments follow the column order exactly, with the row's _id passed as
                        // a nullable String.
                        result.add(new ScanHistoryItem(id, packageName, appName, fileLocate, scanTime, appType, scanType, marsLeak, marsPrivacyLevel, virusName, marsNewAddLeak, marsNewAddPrivacyLevel, purged, behaviorLeak));
                    }
                    return result;
                } finally {
                    cursor.close();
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
                        // The constructor takes type and date first, then id and result text,
                        // which differs from the column order.
                        result.add(new UpdateLogItem(type, dateCreated, id, resultText));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
            case 3: {
                final BillingClient client = (BillingClient) owner;
                zzb.zzj("BillingClient", "Querying purchase history, item type: ".concat("subs"));
                final ArrayList records = new ArrayList();
                String token = null;
                final boolean subsSupported = client.subscriptionsSupported;
                final boolean extraParamsSupported = client.extraParamsSupported;
                // The support flags and the extras bundle are built once and reused for every
                // page.
                final Bundle extras = zzb.zzc(subsSupported, extraParamsSupported, true, false, client.versionName);
                MultiPurposeHandler result;
                // Paging loop: the first request passes a null token, and each page's
                // INAPP_CONTINUATION_TOKEN feeds the next request. An empty continuation token
                // ends the loop with ok and every record gathered. Any failure breaks out with a
                // null list, dropping the records from earlier pages.
                while (true) {
                    // Without history support, the result is notSupported and no request is sent.
                    if (!client.purchaseHistorySupported) {
                        zzb.zzk("BillingClient", "getPurchaseHistory is not supported on current device");
                        result = new MultiPurposeHandler(BillingResponses.notSupported, null, 8);
                        break;
                    }
                    Bundle bundle;
                    try {
                        bundle = client.service.zzh(6, client.context.getPackageName(), "subs", token, extras);
                    } catch (RemoteException e) {
                        // A remote failure is logged as an event and reported as serviceError, and
                        // the loop stops without a retry.
                        zzb.zzl("BillingClient", "Got exception trying to get purchase history, try to reconnect", e);
                        final BillingResult errorResult = BillingResponses.serviceError;
                        client.logEvent(BillingEventFactory.create(59, 11, errorResult));
                        result = new MultiPurposeHandler(errorResult, null, 8);
                        break;
                    }
                    final ConstraintStateSet parsed = SystemUtils.parseOwnedItems(bundle, "getPurchaseHistory()");
                    final BillingResult responseResult = (BillingResult) parsed.data;
                    // Compared by reference, so only the exact BillingResponses.ok object counts
                    // as success. The failure event uses the code that was parsed alongside the
                    // result.
                    if (responseResult != BillingResponses.ok) {
                        client.logEvent(BillingEventFactory.create(parsed.intValue, 11, responseResult));
                        result = new MultiPurposeHandler(responseResult, null, 8);
                        break;
                    }
                    final ArrayList<String> items = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    final ArrayList<String> dataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    final ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    boolean hasEmptyToken = false;
                    // The three lists are read in parallel by position, and dataList sets the
                    // count, so items and signatureList must be at least as long as dataList.
                    for (int i = 0; i < dataList.size(); i++) {
                        final String purchaseData = dataList.get(i);
                        final String signature = signatureList.get(i);
                        final String sku = (String) items.get(i);
                        zzb.zzj("BillingClient", "Purchase record found for sku : " + sku);
                        try {
                            final PurchaseHistoryRecord record = new PurchaseHistoryRecord(purchaseData, signature);
                            final JSONObject jsonObject = record.c;
                            // Here token holds this record's purchase token, falling back to
                            // purchaseToken when the token key is absent. It is overwritten by the
                            // continuation token before the next request, so at this point it only
                            // feeds the empty check.
                            token = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
                            // A record with an empty token is still kept. The flag causes one
                            // event per page, however many records on that page lacked a token.
                            if (TextUtils.isEmpty(token)) {
                                zzb.zzk("BillingClient", "BUG: empty/null token!");
                                hasEmptyToken = true;
                            }
                            records.add(record);
                        } catch (JSONException e2) {
                            zzb.zzl("BillingClient", "Got an exception trying to decode the purchase!", e2);
                            final BillingResult errorResult2 = BillingResponses.internalError;
                            client.logEvent(BillingEventFactory.create(51, 11, errorResult2));
                            result = new MultiPurposeHandler(errorResult2, null, 8);
                            final BillingResult failure = (BillingResult) result.value;
                            final ArrayList l = (ArrayList) result.target;
                            ((ApplyPermissionChoiceCoroutine) query).onHistoryResponse(failure, l);
                            return null;
                        }
                    }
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
                // Every break path arrives here. The handler carries the BillingResult as value
                // and, as target, the record list, or null on failure. Kind 3 always returns null,
                // so its outcome reaches callers only through the callback.
                final BillingResult m = (BillingResult) result.value;
                final ArrayList l = (ArrayList) result.target;
                ((ApplyPermissionChoiceCoroutine) query).onHistoryResponse(m, l);
                return null;
            }
            default: {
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
                        // CacheEntry takes the date first, then the id, Bssid and name.
                        result.add(new CacheEntry(dateCreated, id, bssid, name));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // This ties the query's release to garbage collection. It happens whenever the collector
        // finalizes this object, which may be long after call has finished.
        switch (this.kind) {
            case 0:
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
