/*
 * Keeps four untyped fields whose meaning depends on which constructor built the instance. One
 * constructor copies a compat notification builder onto a platform Notification.Builder kept in
 * smsDao, gates each feature on the SDK level and gathers extras in connection. Another wraps the
 * SymeNix database to read, insert and flag SMS records. A third binds a custom tabs service and
 * counts down a latch if binding cannot start, and a fourth acts as a FailureCallback that drops a
 * pending request and completes its key. Each method casts the fields to what its constructor
 * stored, so it works only on the matching instance.
 */
package app.fraud;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.F_2;
import androidx.core.app.G_2;
import androidx.core.app.z_2;
import androidx.core.graphics.drawable.IconCompat;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.pelsavio.tmmssuite.wtp.database.SymeNixDataBase_Impl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import requests.PendingRequest;
import requests.RequestTracker;
import tracking.RequestMap;
import app.callback2.FailureCallback;
import app.usage.db.DataFetcher;
import app.usage.db.DeleteUsageStatement;
import battery.mode.ApiCompat;
import app.log.CompatApi;
import compat.ActionCompat;
import compat.ContentInfoCompat;
import notification.CompatRegistrar;
import app.auth2.AppAuthLogger;
import collection.CompactSet;
import customtabs.TabsServiceConnection;
import androidx.sqlite.db.SupportSQLiteStatement;
import tabs.ClientConnection;

import apicompat.Api24Compat;

public final class NotificationHelper implements FailureCallback {
    /**
     * The field names do not describe their contents. For example, context is the builder's
     * Context, a database, a WeakReference, an ImageView or a RequestMap, depending on the
     * constructor.
     */
    public final Object context;
    public final Object smsDao;
    public final Object latch;
    /**
     * This is the only non-final field because bindCustomTabsService replaces it lazily on first
     * use.
     */
    public Object connection;

    /**
     * Transfers the compat builder's settings in a fixed order: template Notification fields,
     * visible actions, extras, people, car extensions, and then features gated by API level. Later
     * steps can override earlier ones.
     */
    public NotificationHelper(F_2 builder) {
        new ArrayList<>();
        this.connection = new Bundle();
        this.latch = builder;
        this.context = builder.a;
        // From API 26 the platform builder is created through CompatRegistrar with builder.y;
        // older levels use the plain constructor.
        if (Build.VERSION.SDK_INT >= 26) {
            this.smsDao = CompatRegistrar.createBuilder((Context) this.context, builder.y);
        } else {
            this.smsDao = new Notification.Builder((Context) this.context);
        }
        // The template's flag masks 2, 8 and 16 drive setOngoing, setOnlyAlertOnce and
        // setAutoCancel. Mask 128 is passed as the high-priority argument of setFullScreenIntent
        // with a null intent.
        Notification notification = builder.C;
        ((Notification.Builder) this.smsDao).setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & 2) != 0)
                .setOnlyAlertOnce((notification.flags & 8) != 0)
                .setAutoCancel((notification.flags & 16) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(builder.e)
                .setContentText(builder.f)
                .setContentInfo(null)
                .setContentIntent(builder.g)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & 128) != 0)
                .setLargeIcon(builder.h)
                .setNumber(builder.i)
                .setProgress(builder.o, builder.p, builder.q);
        ((Notification.Builder) this.smsDao).setSubText(builder.n)
                .setUsesChronometer(builder.l)
                .setPriority(builder.j);
        // For each action, an icon is resolved, its extras are copied into a new Bundle so the
        // action's own Bundle is not modified, level-specific flags are applied, and the built
        // action is added.
        Iterator<z_2> actionIterator = ((ArrayList<z_2>) builder.b).iterator();
        while (actionIterator.hasNext()) {
            z_2 next = actionIterator.next();
            int sdk = Build.VERSION.SDK_INT;
            int iconRes;
            // An action with no IconCompat but a nonzero resource id gets one created and stored
            // back on the action, so later passes, such as the invisible-action loop, reuse it.
            if (next.b == null && (iconRes = next.e) != 0) {
                next.b = IconCompat.c(null, "", iconRes);
            }
            IconCompat iconCompat = next.b;
            PendingIntent pendingIntent = next.g;
            CharSequence charSequence = next.f;
            // API 23 and above accept the icon object. Older levels take only a resource id, which
            // is 0 when there is no icon.
            Notification.Action.Builder actionBuilder = sdk >= 23 ? ApiCompat.createActionBuilder(iconCompat != null ? iconCompat.h(null) : null, charSequence, pendingIntent) : new Notification.Action.Builder(iconCompat != null ? iconCompat.e() : 0, charSequence, pendingIntent);
            Bundle bundle = next.a;
            Bundle bundle2 = bundle != null ? new Bundle(bundle) : new Bundle();
            boolean allowReplies = next.c;
            // The generated-replies and semantic-action values are always written to extras, but
            // the matching setters run only where the level supports them: 24, 28, 29 and 31.
            bundle2.putBoolean("android.support.allowGeneratedReplies", allowReplies);
            if (sdk >= 24) {
                Api24Compat.setAllowGeneratedReplies(actionBuilder, allowReplies);
            }
            bundle2.putInt("android.support.action.semanticAction", 0);
            if (sdk >= 28) {
                ActionCompat.applySemanticAction(actionBuilder);
            }
            if (sdk >= 29) {
                CompatApi.disableContextual(actionBuilder);
            }
            if (sdk >= 31) {
                ContentInfoCompat.applyActionFlags(actionBuilder);
            }
            bundle2.putBoolean("android.support.action.showsUserInterface", next.d);
            actionBuilder.addExtras(bundle2);
            ((Notification.Builder) this.smsDao).addAction(actionBuilder.build());
        }
        // Builder extras are merged into connection, which accumulates this helper's own copy of
        // the extras.
        Bundle bundle3 = builder.v;
        if (bundle3 != null) {
            ((Bundle) this.connection).putAll(bundle3);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        ((Notification.Builder) this.smsDao).setShowWhen(builder.k);
        ((Notification.Builder) this.smsDao).setLocalOnly(builder.s).setGroup(builder.r).setGroupSummary(false).setSortKey(null);
        ((Notification.Builder) this.smsDao).setCategory(null).setColor(builder.w).setVisibility(builder.x).setPublicVersion(null).setSound(notification.sound, notification.audioAttributes);
        ArrayList list = builder.D;
        ArrayList arrayList = builder.c;
        // Below API 28, a non-null builder.c produces personUris, which is then either used in
        // place of a null builder.D or combined with it.
        if (sdkInt < 28) {
            ArrayList personUris;
            if (arrayList == null) {
                personUris = null;
            } else {
                personUris = new ArrayList<>(arrayList.size());
                Iterator iterator = arrayList.iterator();
                // Any person entry ends in a ClassCastException
                if (iterator.hasNext()) {
                    iterator.next().getClass();
                    throw new ClassCastException();
                }
            }
            if (personUris != null) {
                if (list == null) {
                    list = personUris;
                } else {
                    // The set is sized for both lists together, both lists are added to it, and
                    // the result is copied back into a new ArrayList.
                    CompactSet compactSet = new CompactSet(list.size() + personUris.size());
                    compactSet.addAll(personUris);
                    compactSet.addAll(list);
                    list = new ArrayList<>(compactSet);
                }
            }
        }
        // Each remaining string is added as a person; a null or empty list adds none.
        if (list != null && !list.isEmpty()) {
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                ((Notification.Builder) this.smsDao).addPerson(it.next());
            }
        }
        // Each entry of builder.d, which must be non-null, becomes a Bundle keyed by its index
        // under invisible_actions inside the car extensions bundle.
        ArrayList invisibleActions = builder.d;
        if (invisibleActions.size() > 0) {
            if (builder.v == null) {
                builder.v = new Bundle();
            }
            // The existing car extensions are reused so other keys already there survive. bundle5
            // is a copy taken before the actions are added and then receives the same actions.
            Bundle bundle4 = builder.v.getBundle("android.car.EXTENSIONS");
            if (bundle4 == null) {
                bundle4 = new Bundle();
            }
            Bundle bundle5 = new Bundle(bundle4);
            Bundle bundle6 = new Bundle();
            for (int index = 0; index < invisibleActions.size(); index++) {
                // The key is the index as a string, so the third invisible action is stored under
                // "2".
                String num = Integer.toString(index);
                z_2 action = (z_2) invisibleActions.get(index);
                Bundle bundle7 = new Bundle();
                int actionIconRes;
                if (action.b == null && (actionIconRes = action.e) != 0) {
                    action.b = IconCompat.c(null, "", actionIconRes);
                }
                IconCompat iconCompat2 = action.b;
                bundle7.putInt("icon", iconCompat2 != null ? iconCompat2.e() : 0);
                bundle7.putCharSequence("title", action.f);
                bundle7.putParcelable("actionIntent", action.g);
                Bundle bundle8 = action.a;
                Bundle bundle9 = bundle8 != null ? new Bundle(bundle8) : new Bundle();
                bundle9.putBoolean("android.support.allowGeneratedReplies", action.c);
                bundle7.putBundle("extras", bundle9);
                // This serialization always stores remote inputs as null and semantic action as 0,
                // regardless of the action.
                bundle7.putParcelableArray("remoteInputs", null);
                bundle7.putBoolean("showsUserInterface", action.d);
                bundle7.putInt("semanticAction", 0);
                bundle6.putBundle(num, bundle7);
            }
            bundle4.putBundle("invisible_actions", bundle6);
            bundle5.putBundle("invisible_actions", bundle6);
            if (builder.v == null) {
                builder.v = new Bundle();
            }
            // One copy goes back into builder.v and an independent copy into connection, so later
            // changes to one do not reach the other.
            builder.v.putBundle("android.car.EXTENSIONS", bundle4);
            ((Bundle) this.connection).putBundle("android.car.EXTENSIONS", bundle5);
        }
        int currentSdk = Build.VERSION.SDK_INT;
        if (currentSdk >= 24) {
            // From API 24, builder.v becomes the platform extras. It already contains the car
            // extensions written just above, which is why this step comes after them.
            Api24Compat.applyExtras(((Notification.Builder) this.smsDao).setExtras(builder.v));
        }
        if (currentSdk >= 26) {
            // From API 26 the badge icon type and the CompatRegistrar settings are chained onto
            // the builder. Colorization is applied only when builder.u is set.
            CompatRegistrar.applyGroupAlertBehavior(CompatRegistrar.applyTimeout(CompatRegistrar.applyShortcutId(CompatRegistrar.applySettingsText(((Notification.Builder) this.smsDao).setBadgeIconType(builder.z)))));
            if (builder.u) {
                CompatRegistrar.setColorized((Notification.Builder) this.smsDao, builder.t);
            }
            // A non-empty builder.y clears the sound, defaults, lights and vibration that were
            // copied from the template earlier, so the order of these steps matters.
            if (!TextUtils.isEmpty(builder.y)) {
                ((Notification.Builder) this.smsDao).setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        // On API 28 and above, builder.c is walked again and must be non-null. An empty list
        // passes, and any entry ends in ClassCastException.
        if (currentSdk >= 28) {
            Iterator iterator2 = arrayList.iterator();
            if (iterator2.hasNext()) {
                iterator2.next().getClass();
                throw new ClassCastException();
            }
        }
        if (currentSdk >= 29) {
            G_2.l((Notification.Builder) this.smsDao, builder.B);
            G_2.k((Notification.Builder) this.smsDao);
        }
        // On API 31 and above, builder.A is applied only when nonzero, so 0 leaves the platform
        // default in place.
        if (currentSdk >= 31) {
            int behavior = builder.A;
            if (behavior != 0) {
                ContentInfoCompat.applyBehavior((Notification.Builder) this.smsDao, behavior);
            }
        }
    }

    /**
     * Database constructor: smsDao inserts SMS records, latch is the shared statement used by
     * updateExposed, and connection holds a third statement over the same database.
     */
    public NotificationHelper(SymeNixDataBase_Impl symeNixDataBase_Impl) {
        this.context = symeNixDataBase_Impl;
        this.smsDao = new DataFetcher(symeNixDataBase_Impl, 6);
        this.latch = new DeleteUsageStatement(symeNixDataBase_Impl, 13);
        this.connection = new DeleteUsageStatement(symeNixDataBase_Impl, 14);
    }

    /**
     * Runs while holding the tracker's monitor, so removing the pending request and completing its
     * key happen together relative to other code that synchronizes on the same tracker. The
     * exception argument is ignored.
     */
    @Override
    public final void onFailure2(Exception exc) {
        synchronized ((RequestTracker) this.connection) {
            ((RequestMap) this.context).remove((PendingRequest) this.smsDao);
            ((RequestTracker) this.connection).complete((String) this.latch);
        }
    }

    /**
     * Custom tabs constructor. The context is held weakly so this helper does not stop it from
     * being collected, and the latch starts at 1 so a single countDown releases any waiters.
     */
    public NotificationHelper(Context context) {
        this.context = new WeakReference(context);
        this.smsDao = new AtomicReference();
        this.latch = new CountDownLatch(1);
    }

    /**
     * Binds at most once per instance: a non-null connection returns at once. Because the method
     * is synchronized, two concurrent callers cannot create two connections.
     */
    public synchronized void bindCustomTabsService(String packageName) {
        if ((ClientConnection) this.connection != null) {
            return;
        }
        this.connection = new ClientConnection(this);
        // If the context has been collected, or bindService returns false, the method falls
        // through to log the failure and count the latch down. Threads waiting on the latch are
        // then released instead of blocking.
        Context context = (Context) ((WeakReference) this.context).get();
        if (context != null) {
            TabsServiceConnection serviceConnection = (ClientConnection) this.connection;
            // The service connection keeps the application context, not the caller's context, so
            // it does not hold on to a shorter-lived one.
            serviceConnection.appContext = context.getApplicationContext();
            Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
            // A null or empty package name leaves the intent implicit, so any service handling the
            // action may be bound.
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // A successful bind returns without touching the latch.
            if (context.bindService(intent, serviceConnection, 33)) {
                return;
            }
        }
        Object[] args = new Object[0];
        AppAuthLogger.getInstance().log(4, null, "Unable to bind custom tabs service", args);
        ((CountDownLatch) this.latch).countDown();
    }

    /**
     * View constructor: keeps the image view, progress indicator, text view and web view; the
     * LinearLayout is not stored.
     */
    public NotificationHelper(LinearLayout linearLayout, ImageView imageView, LinearProgressIndicator linearProgressIndicator, TextView textView, WebView webView) {
        super();
        this.context = imageView;
        this.smsDao = linearProgressIndicator;
        this.latch = textView;
        this.connection = webView;
    }

    /**
     * Reads every row, newest date first, into SmsRecord objects and returns an empty list for an
     * empty table. Text columns go through isNull so SQL NULL becomes Java null, and
     * alreadyExposed and isDetectedBefore become booleans where any nonzero value counts as true.
     */
    public ArrayList getAllSms() {
        ArrayList arrayList;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM smsFma_v3 ORDER BY date DESC", 0);
        RoomDatabase db = (SymeNixDataBase_Impl) this.context;
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int smsSha1Index = CursorUtil.getColumnIndexOrThrow(cursor, "smsSha1");
            int batchIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "batchId");
            int senderIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "senderId");
            int fmaResIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fmaRes");
            int fbnArbiterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fbnArbiter");
            int fbnIsSpamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fbnIsSpam");
            int sourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int expireDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expireDate");
            int alreadyExposedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "alreadyExposed");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int isDetectedBeforeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDetectedBefore");
            // The capacity comes from the row count, so the list never has to grow while rows are
            // added.
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new SmsRecord(cursor.getLong(idIndex), cursor.isNull(smsSha1Index) ? null : cursor.getString(smsSha1Index), cursor.getLong(batchIdIndex), cursor.isNull(senderIdIndex) ? null : cursor.getString(senderIdIndex), cursor.isNull(fmaResIndex) ? null : cursor.getString(fmaResIndex), cursor.isNull(fbnArbiterIndex) ? null : cursor.getString(fbnArbiterIndex), cursor.getInt(fbnIsSpamIndex), cursor.isNull(sourceIndex) ? null : cursor.getString(sourceIndex), cursor.getLong(expireDateIndex), cursor.getInt(alreadyExposedIndex) != 0, cursor.getLong(dateIndex), cursor.getInt(isDetectedBeforeIndex) != 0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return arrayList;
    }

    /**
     * Inserts inside a transaction. An exception from insert skips setTransactionSuccessful, so
     * endTransaction rolls the insert back.
     */
    public void insertSms(SmsRecord smsRecord) {
        RoomDatabase db = (SymeNixDataBase_Impl) this.context;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((DataFetcher) this.smsDao).insert(smsRecord);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Parameter 1 receives the flag as 1 or 0 and parameter 2 receives str, or NULL when str is
     * null. The statement runs in a transaction and is always returned to its owner afterwards.
     */
    public void updateExposed(String str, boolean z) {
        RoomDatabase db = (SymeNixDataBase_Impl) this.context;
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement sharedSQLiteStatement = (DeleteUsageStatement) this.latch;
        SupportSQLiteStatement statement = sharedSQLiteStatement.acquire();
        statement.bindLong(1, z ? 1L : 0L);
        if (str == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, str);
        }
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            sharedSQLiteStatement.release(statement);
        }
    }

    /**
     * Used as the failure callback: onFailure2 removes request from requests and completes key on
     * tracker.
     */
    public NotificationHelper(RequestTracker tracker, RequestMap requests, PendingRequest request, String key) {
        this.connection = tracker;
        this.context = requests;
        this.smsDao = request;
        this.latch = key;
    }
}
