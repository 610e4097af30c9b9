package app.scan2;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import app.workers.ApiClient;
import app.workers.ApiDefaults;
import app.workers.BodyConverterFactory;
import app.workers.CallAdapterFactory;
import app.workers.CallbackExecutor;
import app.workers.PlatformConfig;
import app.workers.ResponseCheck;

import app.usage.db.DataFetcher;
import app.scan.apps.CleanupQuery;
import app.callbacks.TaskRunnable;
import debug.DebugLog;
import app.map.MapPoint;
import app.map.MapState;

import http.HttpClient;
import http.HttpUrlBuilder;

import ha.p_2;

import scanentry.PrivacyEntry;

import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase_Impl;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import android.content.SharedPreferences;

/**
 * One class serving several unrelated roles, chosen by kind. Each field is cast to a different
 * type per kind: 0 mars_record queries, 1 API client builder, 2 font request, 3 map coordinate
 * transforms, 4 persisted topic queue, 5 motion layout. Calling a method meant for another kind
 * throws ClassCastException.
 */
public class MarsRequestHelper {

    // Selects which of the roles below this instance serves; set by the constructor used
    public final int kind;

    public final Object holder;

    public Object secondary;

    public Object queue;

    public Object baseUrl;

    public final Object executor;

    /**
     * Kind 3. holder is the data-to-view matrix set by computeMatrix. secondary is the offset
     * matrix set by resetMatrix. queue is scratch space for inverses. baseUrl is the shared
     * MapState.
     */
    public MarsRequestHelper(MapState query) {
        this.kind = 3;
        this.holder = new Matrix();
        this.secondary = new Matrix();
        this.queue = new Matrix();
        // Every mapping call reuses this two-float buffer, so concurrent calls would overwrite
        // each other's coordinates.
        final float[] arr = new float[2];
        this.executor = arr;
        new Matrix();
        new Matrix();
        baseUrl = query;
    }

    /**
     * Rebuilds a kind-4 queue from the comma-separated string under "topic_operation_queue". Empty
     * items are dropped, for example "a,,b," restores [a, b]. A stored string without any
     * separator restores nothing.
     */
    public static MarsRequestHelper restoreQueue(SharedPreferences sharedPreferences,
                                    ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        MarsRequestHelper marsRequestHelper = new MarsRequestHelper(
                sharedPreferences, scheduledThreadPoolExecutor);
        synchronized ((ArrayDeque) marsRequestHelper.queue) {
            ((ArrayDeque) marsRequestHelper.queue).clear();
            String string = ((SharedPreferences) marsRequestHelper.holder).getString((String) marsRequestHelper.secondary, "");
            if (!TextUtils.isEmpty(string) && string.contains((String) marsRequestHelper.baseUrl)) {
                // A limit of -1 keeps trailing empty strings. They are filtered out below.
                String[] split = string.split((String) marsRequestHelper.baseUrl, -1);
                if (split.length == 0) {
                    Log.e("FirebaseMessaging", "Corrupted queue. Please check the queue contents and item separator provided");
                }
                for (String item : split) {
                    if (!TextUtils.isEmpty(item)) {
                        ((ArrayDeque) marsRequestHelper.queue).add(item);
                    }
                }
            }
        }
        return marsRequestHelper;
    }

    /**
     * Kind 1. queue holds converter factories, executor holds call adapter factories, secondary an
     * optional HttpClient, and baseUrl the parsed URL from setBaseUrl.
     */
    public MarsRequestHelper() {
        this.kind = 1;
        PlatformConfig platformConfig = PlatformConfig.DEFAULT;
        this.queue = new ArrayList();
        this.executor = new ArrayList();
        this.holder = platformConfig;
    }

    /**
     * Kind 0. holder is the database, used by the find methods below.
     */
    public MarsRequestHelper(MarsDataBase_Impl database) {
        this.kind = 0;

        this.holder = database;
        this.secondary = new DataFetcher(database, 13);
        this.baseUrl = new CleanupQuery(database, 2);
        new CleanupQuery(database, 3);
        this.queue = new CleanupQuery(database, 4);
        this.executor = new CleanupQuery(database, 5);
    }

    public MarsRequestHelper(MotionLayout motionLayout) {
        this.kind = 5;
        this.holder = motionLayout;
        this.secondary = new ArrayList();
        this.executor = new ArrayList();
    }

    /**
     * Kind 2. Each getClass() call throws NullPointerException on a null argument before anything
     * is stored. executor gets the id "authority-package-query".
     */
    public MarsRequestHelper(List certificates, String providerAuthority, String providerPackage, String query) {
        this.kind = 2;
        providerAuthority.getClass();
        this.holder = providerAuthority;

        providerPackage.getClass();

        this.secondary = providerPackage;
        this.baseUrl = query;
        certificates.getClass();
        this.queue = certificates;

        this.executor = DebugLog.concat(providerAuthority, "-", providerPackage, "-", query);
    }

    /**
     * Kind 4. Items are persisted under "topic_operation_queue" and separated by ",".
     */
    public MarsRequestHelper(SharedPreferences sharedPreferences, ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {

        this.kind = 4;
        this.queue = new ArrayDeque();
        this.holder = sharedPreferences;
        this.secondary = "topic_operation_queue";
        this.baseUrl = ",";
        this.executor = scheduledThreadPoolExecutor;
    }

    /**
     * Empty items and items containing the separator are refused, because they could not be split
     * back apart on restore. ArrayDeque.add always returns true, so every accepted item schedules
     * the task.
     */
    public boolean enqueue(String item) {
        if (TextUtils.isEmpty(item) || item.contains((String) this.baseUrl)) {
            return false;
        }
        synchronized ((ArrayDeque) this.queue) {
            boolean add = ((ArrayDeque) this.queue).add(item);
            if (add) {
                ((ScheduledThreadPoolExecutor) this.executor).execute(new TaskRunnable(this, 21));
            }
            return add;
        }
    }

    public void setBaseUrl(String url) {
        Objects.requireNonNull(url, "baseUrl == null");
        HttpUrlBuilder httpUrlBuilder = new HttpUrlBuilder();
        httpUrlBuilder.parse(null, url);
        p_2 parsedUrl = httpUrlBuilder.build();
        ArrayList pathSegments = parsedUrl.f;
        if ("".equals(pathSegments.get(pathSegments.size() - 1))) {
            this.baseUrl = parsedUrl;
            return;
        }
        throw new IllegalArgumentException("baseUrl must end in /: ".concat(parsedUrl.toString()));
    }

    /**
     * Call adapters are the caller's own first, then the platform defaults. Converters are the
     * lenient body converter first, then the caller's, then ResponseCheck when platformDefault.
     * Both lists are copied and made unmodifiable, so later builder changes do not reach the
     * client.
     */
    public ApiClient build() {
        if ((p_2) this.baseUrl == null) {
            throw new IllegalStateException("Base URL required.");
        }
        HttpClient httpClient = (HttpClient) this.secondary;
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        PlatformConfig platformConfig = (PlatformConfig) this.holder;
        Executor callbackExecutor = platformConfig.callbackExecutor();
        ArrayList callAdapterFactories = new ArrayList((ArrayList) this.executor);
        CallbackExecutor defaultCallAdapter = new CallbackExecutor(callbackExecutor);
        boolean platformDefault = platformConfig.platformDefault;
        callAdapterFactories.addAll(platformDefault
                ? Arrays.asList(new CallAdapterFactory[]{ApiDefaults.INSTANCE, defaultCallAdapter})
                : Collections.singletonList(defaultCallAdapter));
        ArrayList queuedFactories = (ArrayList) this.queue;
        ArrayList converterFactories = new ArrayList(
                queuedFactories.size() + 1 + (platformDefault ? 1 : 0));
        BodyConverterFactory bodyConverterFactory = new BodyConverterFactory();
        bodyConverterFactory.lenient = true;
        converterFactories.add(bodyConverterFactory);
        converterFactories.addAll(queuedFactories);

        List optionalFactories = platformDefault ? Collections.singletonList(ResponseCheck.INSTANCE) : Collections.emptyList();
        converterFactories.addAll(optionalFactories);
        return new ApiClient(httpClient, (p_2) this.baseUrl,
                Collections.unmodifiableList(converterFactories),
                Collections.unmodifiableList(callAdapterFactories), callbackExecutor);
    }

    /**
     * Forward mapping applies holder, then the MapState matrix, then secondary. The returned point
     * comes from a pool.
     */
    public MapPoint mapPointToBase(float x, float y) {
        final float[] points = (float[])this.executor;
        points[0] = x;
        points[1] = y;
        mapPoints2(points);
        final double mappedX = points[0];
        final double mappedY = points[1];
        final MapPoint mapPoint = (MapPoint) app.map.MapPoint.POOL.get();
        mapPoint.x = mappedX;
        mapPoint.y = mappedY;
        return mapPoint;
    }

    public MapPoint mapPointToBaseCopy(float x, float y) {
        MapPoint mapPoint = (MapPoint) app.map.MapPoint.POOL.get();
        mapPoint.x = 0.0;
        mapPoint.y = 0.0;
        // The pooled point is zeroed first, then overwritten with the inverse mapping.
        mapPointInto(x, y, mapPoint);
        return mapPoint;
    }

    public void mapPointInto(final float x, final float y, final MapPoint outPoint) {
        final float[] mapPoints = (float[]) this.executor;
        mapPoints[0] = x;
        mapPoints[1] = y;
        invertMapPoints(mapPoints);
        outPoint.x = mapPoints[0];
        outPoint.y = mapPoints[1];
    }

    public String peekQueue() {
        synchronized ((ArrayDeque) this.queue) {
            return (String) ((ArrayDeque) this.queue).peek();
        }
    }

    /**
     * The inverse runs in reverse order of mapPoints2: secondary, then the MapState matrix, then
     * holder, each inverted into the scratch matrix.
     */
    public void invertMapPoints(final float[] array) {
        final Matrix matrix = (Matrix) this.queue;
        matrix.reset();
        ((Matrix) this.secondary).invert(matrix);
        matrix.mapPoints(array);
        ((MapState) this.baseUrl).matrix.invert(matrix);
        matrix.mapPoints(array);
        ((Matrix) this.holder).invert(matrix);
        matrix.mapPoints(array);
    }

    public void mapPoints2(final float[] array) {
        ((Matrix) this.holder).mapPoints(array);
        ((MapState) this.baseUrl).matrix.mapPoints(array);
        ((Matrix) this.secondary).mapPoints(array);
    }

    public void resetMatrix() {
        final Matrix matrix = (Matrix) this.secondary;
        matrix.reset();
        final MapState sharedState = (MapState) this.baseUrl;
        // Moves the origin to the left edge of the bounds, at the bottom minus the offset.
        matrix.postTranslate(sharedState.bounds.left, sharedState.bottom - sharedState.getOffset());
    }

    /**
     * The parameter order is (minX, deltaX, deltaY, minY). For example, bounds 200 wide with
     * deltaX 50 gives scaleX 4. The negative Y scale makes larger values point upward.
     */
    public void computeMatrix(final float minX, final float deltaX, final float deltaY, final float minY) {
        final MapState sharedState = (MapState) this.baseUrl;
        final float scaleX = sharedState.bounds.width() / deltaX;
        final float scaleY = sharedState.bounds.height() / deltaY;
        // A zero range gives an infinite scale. It is replaced by 0, which collapses that axis
        // onto the origin.
        final float finalScaleX = Float.isInfinite(scaleX) ? 0.0f : scaleX;
        final float finalScaleY = Float.isInfinite(scaleY) ? 0.0f : scaleY;
        final Matrix matrix = (Matrix) this.holder;
        matrix.reset();
        matrix.postTranslate(-minX, -minY);
        matrix.postScale(finalScaleX, -finalScaleY);
    }

    /**
     * A null path binds SQL NULL, and "= NULL" matches no row, so the result is null. Only the
     * first matching row is read. The cursor and query are released even if reading throws.
     */
    public PrivacyEntry findByFilePath(final String filePath) {
        PrivacyEntry MarsRecord = null;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mars_record where FilePath = ?", 1);
        if (filePath == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, filePath);
        }
        final RoomDatabase roomDatabase = (MarsDataBase_Impl) this.holder;
        roomDatabase.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int packageNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            final int appNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            final int filePathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "FilePath");
            final int isInstalledColumn = CursorUtil.getColumnIndexOrThrow(cursor, "IsInstalled");
            final int resultCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsResultCode");
            final int leakColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsLeak");
            final int riskLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel");
            final int virusNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "VirusName");
            final int newAddLeakColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddLeak");
            final int newAddPrivacyLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel");
            if (cursor.moveToFirst()) {
                MarsRecord = new PrivacyEntry(cursor.isNull(idColumn) ? null : cursor.getString(idColumn), cursor.isNull(packageNameColumn) ? null : cursor.getString(packageNameColumn), cursor.isNull(appNameColumn) ? null : cursor.getString(appNameColumn), cursor.isNull(filePathColumn) ? null : cursor.getString(filePathColumn), cursor.getInt(isInstalledColumn), cursor.getInt(resultCodeColumn), cursor.isNull(leakColumn) ? null : cursor.getString(leakColumn), cursor.getInt(riskLevelColumn), cursor.isNull(virusNameColumn) ? null : cursor.getString(virusNameColumn), cursor.isNull(newAddLeakColumn) ? null : cursor.getString(newAddLeakColumn), cursor.getInt(newAddPrivacyLevelColumn));
            }
            return MarsRecord;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * This is the same lookup keyed by package name, with the same null and first-row rules.
     */
    public PrivacyEntry findByPackageName(final String packageName) {
        Object marsRecord = null;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mars_record where PackageName = ?", 1);
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }
        final RoomDatabase roomDatabase = (MarsDataBase_Impl) this.holder;
        roomDatabase.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int packageNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            final int appNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            final int filePathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "FilePath");
            final int isInstalledColumn = CursorUtil.getColumnIndexOrThrow(cursor, "IsInstalled");
            final int resultCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsResultCode");
            final int leakColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsLeak");
            final int riskLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel");
            final int virusNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "VirusName");
            final int newAddLeakColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddLeak");
            final int newAddPrivacyLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel");
            if (cursor.moveToFirst()) {
                marsRecord = new PrivacyEntry(cursor.isNull(idColumn) ? null : cursor.getString(idColumn), cursor.isNull(packageNameColumn) ? null : cursor.getString(packageNameColumn), cursor.isNull(appNameColumn) ? null : cursor.getString(appNameColumn), cursor.isNull(filePathColumn) ? null : cursor.getString(filePathColumn), cursor.getInt(isInstalledColumn), cursor.getInt(resultCodeColumn), cursor.isNull(leakColumn) ? null : cursor.getString(leakColumn), cursor.getInt(riskLevelColumn), cursor.isNull(virusNameColumn) ? null : cursor.getString(virusNameColumn), cursor.isNull(newAddLeakColumn) ? null : cursor.getString(newAddLeakColumn), cursor.getInt(newAddPrivacyLevelColumn));
            }
            return (PrivacyEntry) marsRecord;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Applies the same order as mapPoints2.
     */
    public void mapRect2(final RectF rectF) {
        ((Matrix) this.holder).mapRect(rectF);
        ((MapState) this.baseUrl).matrix.mapRect(rectF);
        ((Matrix) this.secondary).mapRect(rectF);
    }

    /**
     * The task is scheduled only when an item was actually removed.
     */
    public boolean removeFromQueue(Object obj) {
        synchronized ((ArrayDeque) this.queue) {
            boolean remove = ((ArrayDeque) this.queue).remove(obj);
            if (remove) {
                ((ScheduledThreadPoolExecutor) this.executor).execute(new TaskRunnable(this, 21));
            }
            return remove;
        }
    }

    @Override
    public String toString() {
        // Only kind 2 has a custom description. Each certificate group is listed as Base64
        // strings, and the array count is always printed as 0.
        switch (this.kind) {
            case 2:
                StringBuilder sb = new StringBuilder();
                sb.append("FontRequest {mProviderAuthority: " + ((String) this.holder) + ", mProviderPackage: " + ((String) this.secondary) + ", mQuery: " + ((String) this.baseUrl) + ", mCertificates:");
                for (int i = 0; i < ((List) this.queue).size(); i++) {
                    sb.append(" [");
                    List list = (List) ((List) this.queue).get(i);
                    for (int i2 = 0; i2 < list.size(); i2++) {
                        sb.append(" \"");
                        sb.append(Base64.encodeToString((byte[]) list.get(i2), 0));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                sb.append("mCertificatesArray: 0");
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
