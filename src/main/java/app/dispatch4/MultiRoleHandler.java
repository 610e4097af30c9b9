/*
 * Implements many unrelated callback, factory and encoder interfaces on one object, whose
 * behaviour comes from an integer kind and an untyped target fixed at construction. Only
 * onSelectionChanged, onChanged, toString and the int constructor branch on kind. Every other
 * method casts target straight to one type, so a caller must pair the interface it uses with a
 * matching target or the cast throws ClassCastException. Some constructors build the target
 * themselves (an executor, a main-thread handler, a map, a loader cache). toProto walks nested
 * traces by wrapping each subtrace in a fresh instance.
 */
package app.dispatch4;

import androidx.room.util.DBUtil;

import app.callbacks.TaskRunnable;
import app.callblock.listeners.ReportCallClickListener;
import app.callblock.listeners.ReportSafeClickListener;
import app.callblock.listeners.ReportScamClickListener;
import app.callblock.pattern.PatternCallback;
import app.callhistory.CallHistoryEntry;
import app.compat2.AppCallbackAdapter;
import app.dialog2.ItemCallback;
import app.dialog2.ItemEventListener;
import app.http.HttpRequestInfo;
import app.loader.CachedLoader;
import app.loader.LoaderCache;
import app.loader.ModelSource;
import app.loader.ResourceFactory;
import app.loader.ResourceLoader;
import app.lockpattern.PatternResetTask;
import app.log.AppGlobals;
import app.log.Logger2;
import app.evrivo.ui.WifiStatusFragment;
import app.perfmetrics.SessionRecord;
import app.perfmetrics.TraceRecord;
import app.perfmetrics.TraceRecordBuilder;
import app.pool.BufferPool;
import app.report.list.ReportMainAdapter;
import app.report2.SelectionCallback;
import category.CategorySelection;
import app.text2.EnumMappers;
import app.toolbar.ToolbarMenuHost;
import app.transport.WorkerThreadFactory;
import app.util.AppUtils;
import app.util.Coordinate;
import app.util.FraudScamReminderMgr;
import app.util.MessageCallback;
import app.workers.ApiCallback;
import app.workers.NetworkCall;
import app.workers.ResponseAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.room.RoomSQLiteQuery;

import com.bumptech.glide.manager.l_2;
import com.google.firebase.perf.metrics.Counter;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.PerfSession;
import com.pelsavio.appreport.activity.ReportDetailWifiActivity;
import com.pelsavio.callblock.ui.CallblockHistoryActivity;
import com.pelsavio.mpa.datacollect.DeviceInfoCollector;
import com.pelsavio.mpa.feedback.FeedbackListener;
import com.pelsavio.tmmssuite.R;
import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPatternActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity;
import com.pelsavio.tmmssuite.database.EncryptKeyDatabase_Impl;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.util.PatternView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import media.cache.EncodingOptions;
import media.cache.FileEncoder;

// One callback object serving many roles; kind selects which role applies to target.
public final class MultiRoleHandler implements ResponseAdapter, ItemCallback, SelectionCallback, PatternCallback, Observer, l_2, FeedbackListener,
        androidx.appcompat.view.menu.MenuBuilder.Callback, MessageCallback, ItemEventListener, ResourceFactory, FileEncoder {

    /**
     * Set once per instance. Methods other than the three kind switches and the int constructor
     * ignore it entirely.
     */
    public final int kind;
    /**
     * Public and reassignable; each method casts it to the type it needs. It stays null when built
     * through the (int, boolean) constructor.
     */
    public Object target;
    /**
     * Builds a kind 8 handler around an accessibility CollectionInfo. The parameters arrive as
     * rows, columns, selection mode, hierarchical, but obtain takes rows, columns, hierarchical,
     * selection mode, so keep this mapping when reordering either side.
     */
    public static MultiRoleHandler forCollectionInfo(int rowCount, int columnCount, int selectionMode, boolean hierarchical) {
        return new MultiRoleHandler(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode), 8);
    }

    @Override
    public Type getType() {
        // Works only when target is a java.lang.reflect.Type; any other target throws
        // ClassCastException here.
        return (Type) this.target;
    }
    /**
     * Kind 4; only the web view is kept as target, the frame layout is not stored.
     */
    public MultiRoleHandler(FrameLayout frameLayout, WebView webView) {
        this.kind = 4;
        this.target = webView;
    }

    @Override
    public Object createInstance(NetworkCall request) {
        // The callback is returned at once, before any response; the network call reports back
        // later through the adapter built with kind 4.
        ApiCallback callback = new ApiCallback(request);
        request.enqueue(new AppCallbackAdapter(callback, 4));
        return callback;
    }

    @Override
    public void onMessage(String str) {
        // Two-stage pattern entry on the lock activity: with no chosen pattern the input is a
        // first drawing, otherwise it is the confirmation compared with the stored one.
        APPLockPatternActivity port = (APPLockPatternActivity) this.target;
        if (TextUtils.isEmpty(port.mChosenPattern)) {
            // The minimum length applies only to the first drawing: "12" is rejected here, "1234"
            // is accepted and stored.
            if (TextUtils.isEmpty(str) || str.length() < 4) {
                port.mPatternView.setEnabled(false);
                port.mPatternView.resetPointStates();
                port.mHeaderText.setText(R.string.text_pattern_lock_input_error);
                port.mHeaderText.setTextColor(port.getResources().getColor(R.color.gray_59));
                ((Vibrator) port.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                // The reset task runs on a new thread and is given 0 here and 1 on the mismatch
                // path below.
                new Thread(new PatternResetTask(port, 0)).start();
                return;
            }
            // Storing the pattern moves the flow to the confirm stage, so the next call takes the
            // comparison branches.
            port.mChosenPattern = str;
            port.mHeaderText.setText(R.string.text_pattern_lock_confirm);
            PatternView patternView = port.mPatternView;
            // Each selected point's count is zeroed before the list is cleared, so the
            // confirmation drawing starts with no selected points and zero counts.
            Iterator it = patternView.selectedPoints.iterator();
            while (it.hasNext()) {
                ((Coordinate) it.next()).count = 0;
            }
            patternView.selectedPoints.clear();
            // postInvalidate schedules the redraw through the view's message queue, so it works
            // whether or not this runs on the UI thread.
            patternView.postInvalidate();
            port.mPatternLockBtnSave.setVisibility(View.VISIBLE);
            // The save button appears but stays disabled until a matching confirmation enables it.
            port.mPatternLockBtnSave.setEnabled(false);
        } else if (!TextUtils.isEmpty(str) && str.equals(port.mChosenPattern)) {
            port.mPatternLockBtnSave.setEnabled(true);
            port.mPatternView.setEnabled(false);
            port.mHeaderText.setText(R.string.text_pattern_lock_draw_success);
        } else {
            ((Vibrator) port.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
            port.mPatternView.setEnabled(false);
            port.mPatternView.resetPointStates();
            port.mHeaderText.setText(R.string.text_pattern_lock_draw_error);
            port.mHeaderText.setTextColor(port.getResources().getColor(R.color.gray_59));
            new Thread(new PatternResetTask(port, 1)).start();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position, Object obj) {
        CallHistoryEntry callHistoryItem = (CallHistoryEntry) obj;
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onItemClick(ViewGroup viewGroup, View view, Object obj, int i) {
        CallHistoryEntry callHistoryEntry = (CallHistoryEntry) obj;
        // Entries with callType 6 get no popup at all.
        if (callHistoryEntry.callType != 6) {
            CallblockHistoryActivity callblockHistoryActivity = (CallblockHistoryActivity) this.target;
            View inflate = LayoutInflater.from(view.getContext()).inflate(R.layout.call_history_item_options, null);
            switch (callHistoryEntry.callType) {
                case 6:
                    break;
                // For these call types only the safe-report section stays visible; every other
                // type hides the safe section and keeps the caller and spam sections.
                case 2:
                case 10:
                case 2001:
                case 2002:
                case 2003:
                    inflate.findViewById(R.id.report_call_caller_section).setVisibility(View.GONE);
                    inflate.findViewById(R.id.report_call_caller_section_divider).setVisibility(View.GONE);
                    inflate.findViewById(R.id.report_call_spam_section).setVisibility(View.GONE);
                    inflate.findViewById(R.id.report_call_spam_section_divider).setVisibility(View.GONE);
                    FireBaseTracker.getInstance(callblockHistoryActivity).trackCallblockHistoryReportSafe();
                    break;
                default:
                    inflate.findViewById(R.id.report_call_caller_safe_section).setVisibility(View.GONE);
                    inflate.findViewById(R.id.report_call_spam_section_divider).setVisibility(View.GONE);
                    FireBaseTracker.getInstance(callblockHistoryActivity).trackCallblockHistoryReportScam();
                    break;
            }
            ((TextView) inflate.findViewById(R.id.call_options_menu_title)).setText(callHistoryEntry.displayName);
            // The width spec comes from 144dp; the height measured from it is passed to the popup,
            // whose width argument is the same value passed as the height spec here.
            inflate.measure(AppUtils.dpToPx(AppGlobals.appContext, 144.0f), -2);
            int measuredHeight = inflate.getMeasuredHeight();
            // The last argument makes the popup window focusable.
            PopupWindow popupWindow = new PopupWindow(inflate, -2, measuredHeight, true);
            // All three sections get listeners, hidden ones included; each listener receives this
            // same popup window.
            inflate.findViewById(R.id.report_call_caller_section).setOnClickListener(new ReportCallClickListener(callblockHistoryActivity, callHistoryEntry, popupWindow));
            inflate.findViewById(R.id.report_call_spam_section).setOnClickListener(new ReportScamClickListener(callblockHistoryActivity, callHistoryEntry, popupWindow));
            inflate.findViewById(R.id.report_call_caller_safe_section).setOnClickListener(new ReportSafeClickListener(callblockHistoryActivity, callHistoryEntry, popupWindow));
            // Anchors the popup under the tapped row, shifted 200dp horizontally.
            popupWindow.showAsDropDown(view, AppUtils.dpToPx(AppGlobals.appContext, 200.0f), 0);
        }
    }

    @Override
    public void onStatusReceived(int status) {
        // Handles the recovery status check: 0 and 2 end the flow with preference or log updates,
        // 1 also enables auto sign-in and schedules follow-up work.
        WelcomeActivity welcomePort = (WelcomeActivity) this.target;
        Logger2.info(welcomePort.safetynetTag, "checkIsRecover: Received status = " + status);
        if (status == 0) {
            Logger2.info(welcomePort.safetynetTag, "Service not recovered");
            return;
        }
        if (status == 1) {
            Logger2.info(welcomePort.safetynetTag, " Service is recovered");
            PreferenceHelper.getInstance(AppGlobals.appContext).setShouldLeaveSafetynet(true);
            PreferenceHelper.getInstance(AppGlobals.appContext).setShouldSafetynetAutoSignIn(true);
            // Posting to the main looper makes TaskRunnable with kind 5 run on the UI thread,
            // whatever thread delivered the status.
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, 5));
            return;
        }
        if (status == 2) {
            // Status 2 sets only the leave flag; auto sign-in stays unchanged, unlike status 1.
            PreferenceHelper.getInstance(AppGlobals.appContext).setShouldLeaveSafetynet(true);
            Logger2.info(welcomePort.safetynetTag, "Token expired, back to normal flow");
            return;
        }
        // Any status other than 0, 1 and 2 reaches this call together with the unexpected-status
        // text and the tag.
        com.google.android.gms.measurement.internal.a_2.j(status, "Unexpected status received: ", welcomePort.safetynetTag);
    }

    public TraceRecord toProto() {
        // Converts the Trace target into a TraceRecord: name, start time, duration, one entry per
        // Counter value, nested subtraces, attributes and session ids.
        TraceRecordBuilder builder = TraceRecord.newBuilder();
        builder.setName(((Trace) this.target).d);
        builder.setStartTime(((Trace) this.target).o.a);
        Trace trace = (Trace) this.target;
        builder.setDuration(trace.o.b(trace.p));
        for (Counter counter : (Collection<Counter>) ((Trace) this.target).e.values()) {
            builder.putCounter(counter.b.get(), counter.a);
        }
        ArrayList arrayList = ((Trace) this.target).l;
        if (!arrayList.isEmpty()) {
            for (Trace trace2 : (ArrayList<Trace>) arrayList) {
                // Each subtrace is wrapped in a kind 10 handler and converted the same way, so the
                // record's nesting depth matches the trace tree.
                builder.addSubtrace(new MultiRoleHandler(trace2, 10).toProto());
            }
        }
        builder.putAllAttributes(((Trace) this.target).getAttributes());
        Trace trace3 = (Trace) this.target;
        List sessions;
        // The session list is copied while holding its own lock, skipping null entries, and the
        // copy is made unmodifiable, so later changes to the trace do not affect the ids added
        // below.
        synchronized (trace3.i) {
            ArrayList activeSessions = new ArrayList<>();
            for (PerfSession session : (List<PerfSession>) trace3.i) {
                if (session != null) {
                    activeSessions.add(session);
                }
            }
            sessions = Collections.unmodifiableList(activeSessions);
        }
        // One SessionRecord per snapshot entry, in snapshot order; an empty snapshot yields an
        // empty list.
        SessionRecord[] records = new SessionRecord[sessions.size()];
        for (int k = 0; k < records.length; k++) {
            records[k] = new SessionRecord(((PerfSession) sessions.get(k)).sessionId());
        }
        if (records != null) {
            builder.addAllSessions((List) Arrays.asList(records));
        }
        return (TraceRecord) builder.build();
    }
    /**
     * Stores only the kind; target stays null, so any method that casts target fails until it is
     * assigned.
     */
    public MultiRoleHandler(int i, boolean b) {
        this.kind = i;
    }

    @Override
    public void onSelectionChanged(HashSet hashSet) {
        // Kind 6 serves the wifi report screen; every other kind treats target as the main report
        // adapter and branches on the selected entry's feature type.
        switch (this.kind) {
            case 6:
                ReportDetailWifiActivity reportWifiPort = (ReportDetailWifiActivity) this.target;
                reportWifiPort.selectionHandled = true;
                com.google.common.util.concurrent.e_2.openWifiChecker(reportWifiPort);
                break;
            default:
                ReportMainAdapter mainAdapter = (ReportMainAdapter) this.target;
                mainAdapter.selectionHandled = true;
                // featureType 0 opens the permissions screen tagged from_content_shield, 1 calls
                // openWifiChecker, 2 opens the permissions screen tagged from_pay_guard; any other
                // value only sets selectionHandled.
                int i = mainAdapter.selectedEntry.featureType;
                if (i != 0) {
                    if (i == 1) {
                        com.google.common.util.concurrent.e_2.openWifiChecker(mainAdapter.context);
                        break;
                    } else if (i == 2) {
                        Context context = mainAdapter.context;
                        Intent intent = new Intent(context, AllowPermissionsActivity.class);
                        intent.putExtra("is_source", "from_pay_guard");
                        intent.addFlags(268435456);
                        context.startActivity(intent);
                        break;
                    }
                } else {
                    CategorySelection.setSelected(true);
                    FraudScamReminderMgr.checkReminders();
                    Context context2 = mainAdapter.context;
                    CategorySelection.setSelected(true);
                    FraudScamReminderMgr.checkReminders();
                    Intent intent2 = new Intent(context2, AllowPermissionsActivity.class);
                    intent2.putExtra("is_source", "from_content_shield");
                    context2.startActivity(intent2);
                    break;
                }
                break;
        }
    }

    @Override
    public boolean encode(Object data, File file, EncodingOptions options) {
        // Copies the input stream into the file through a pooled byte buffer and returns true only
        // when copying and closing both finished; the input stream is not closed here.
        InputStream is = (InputStream) data;
        Class type = byte[].class;
        BufferPool pool = (BufferPool) this.target;
        // Takes a 65536-byte array from the pool; the finally block hands it back on every path.
        byte[] buffer = (byte[]) pool.acquire(65536, type);
        OutputStream os = null;
        boolean success = false;
        try {
            os = new FileOutputStream(file);
            int count;
            // read returns -1 at end of stream, and only count bytes are written, so a short read
            // writes no stale buffer contents; 70000 bytes might arrive as 65536 then 4464.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.close();
            // success is set only after close returns, so a failed write or close leaves the
            // result false.
            success = true;
        } catch (IOException e) {
            // The IOException is swallowed; it is logged only when the StreamEncoder tag is
            // loggable at this level.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException unused) {
                }
            }
            pool.release(buffer);
        }
        return success;

    }

    public String findEncryptValue(String key) {
        // Looks up the EncryptValue stored for one EncryptKey through Room on the calling thread.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT EncryptValue FROM encrypt_key where EncryptKey = ?", 1);
        sql.bindString(1, key);
        EncryptKeyDatabase_Impl encryptImpl = (EncryptKeyDatabase_Impl) this.target;
        // Room's check that this call is not made inside a suspending transaction.
        encryptImpl.assertNotSuspendingTransaction();
        // The false and null arguments ask for no cursor copy and no cancellation signal.
        Cursor query = DBUtil.query(encryptImpl, sql, false, null);
        try {
            // Returns null when no row matches or the column is NULL; with several matching rows
            // only the first is read.
            String encryptValue = (!query.moveToFirst() || query.isNull(0)) ? null : query.getString(0);
            return encryptValue;
        } finally {
            // Closing the cursor and releasing the query back to Room's pool happen even if
            // reading throws.
            query.close();
            sql.release();
        }
    }
    @Override
    public ResourceLoader createLoader(ModelSource modelSource) {
        // Needs a LoaderCache target, as built by the kind 26 constructor; the model source is not
        // read.
        return new CachedLoader((LoaderCache) this.target, 1);
    }
    /**
     * General constructor: the caller must supply a target whose type matches the interface method
     * that will be used.
     */
    public MultiRoleHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void onChanged(Object list) {
        // Shows the size of each new list in a status string; with a list of 3 items the format
        // receives 3. Kind 11 updates the wifi checker activity and logs, others update the
        // fragment's warning text.
        switch (this.kind) {
            case 11:
                int size = ((List) list).size();
                WtpWifiCheckerActivity checkerPort = (WtpWifiCheckerActivity) this.target;
                ((TextView) checkerPort.binding.statusView).setText(String.format(checkerPort.getString(R.string.wifi_checker_status_content_description), Integer.valueOf(size)));
                Logger2.info(WtpWifiCheckerActivity.TAG, "update history:" + size);
                break;
            default:
                int size2 = ((List) list).size();
                WifiStatusFragment statusFragment = (WifiStatusFragment) this.target;
                statusFragment.warningText.setText(String.format(statusFragment.getString(R.string.wifi_checker_status_content_description), Integer.valueOf(size2)));
                break;
        }
    }

    @Override
    public boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem menuItem) {
        // Returning false reports the item as not handled.
        return false;
    }

    @Override
    public void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder menu) {
        // If the overflow menu is showing, the window callback is told the panel closed; otherwise
        // it is told the panel opened, but only when onPreparePanel agrees.
        ToolbarMenuHost menuHost = (ToolbarMenuHost) this.target;
        if (menuHost.toolbarWrapper.toolbar.isOverflowMenuShowing()) {
            menuHost.windowCallback.onPanelClosed(108, menu);
        } else if (menuHost.windowCallback.onPreparePanel(0, null, menu)) {
            menuHost.windowCallback.onMenuOpened(108, menu);
        }
    }

    @Override
    public void onFeedbackResult(com.pelsavio.mpa.feedback.FeedbackResult result) {
        if (com.bumptech.glide.c_2.d) {
            Log.d(DeviceInfoCollector.TAG, "MpaFeedbackDataCachedResult: result.successful=" + result.successful + ",result.errorcode=" + result.errorCode);
        }
        // result.data is treated as a file path; the file is deleted if it exists, whether or not
        // the result was successful.
        File file = new File((String) result.data);
        if (file.exists()) {
            file.delete();
        }
        DeviceInfoCollector collector = (DeviceInfoCollector) this.target;
        // These preference calls and the time write below run for every result, successful or not.
        collector.preferences.p("");
        collector.preferences.r("");
        com.bumptech.glide.g_2 pref = collector.preferences;
        long currentTimeMillis = System.currentTimeMillis();
        // The current wall-clock time is passed with the key last_collect_data_rtc_time.
        com.google.android.gms.measurement.internal.a_2.m((SharedPreferences) pref.b, "last_collect_data_rtc_time", currentTimeMillis);
        // Clearing the listener drops the collector's reference to this callback once the result
        // is handled.
        collector.listener = null;
    }
    public MultiRoleHandler(WorkerThreadFactory factory) {
        this.kind = 22;
        // Zero core threads, no upper limit and a SynchronousQueue: each task goes to an idle
        // thread or a new one, and idle threads exit after 60 seconds.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), factory);
    }

    @Override
    public String toString() {
        String result;
        switch (this.kind) {
            case 15:
                // Kind 15 appends the fragment's own string form to the default object string.
                result = super.toString() + "{fragment=" + ((com.bumptech.glide.manager.j_2) this.target) + "}";
                break;
            case 29:
                HttpRequestInfo request = (HttpRequestInfo) this.target;
                // With a proxy the full URI is printed; without one only the path and query
                // appear, as in a request line.
                if (request.proxy != null) {
                    result = String.format(Locale.ENGLISH, "%s %s %s", request.method, request.uri, request.protocol);
                } else {
                    String path = request.uri.getEncodedPath();
                    // An empty or missing path becomes "/": method GET, empty path and no query
                    // give GET, then /, then the protocol, separated by spaces.
                    result = (path == null || path.length() == 0) ? "/" : path;
                    String query = request.uri.getEncodedQuery();
                    if (query != null && query.length() != 0) {
                        // The query is added only when non-empty, through EnumMappers.concat with
                        // a question mark.
                        result = EnumMappers.concat(result, "?", query);
                    }
                    result = request.method + " " + result + " " + request.protocol;
                }
                break;
            default:
                result = super.toString();
                break;
        }
        return result;
    }
    public MultiRoleHandler(int i) {
        this.kind = i;
        // Kind 26 gets a LoaderCache for createLoader, 27 a HashMap, and every other kind a
        // Handler on the main looper.
        switch (i) {
            case 26:
                this.target = new LoaderCache(7);
                break;
            case 27:
                this.target = new HashMap();
                break;
            default:
                this.target = new Handler(Looper.getMainLooper());
                break;
        }
    }

}
