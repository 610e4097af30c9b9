/*
 * Builds a report screen with a stacked bar chart as the list header and a list of feature rows
 * below it, covering a 7, 14 or 30 day period taken from the ReportViewModel. onCreate first fills
 * the chart and list with empty placeholder data. It then queues two ReportMainTask jobs on a
 * single-thread executor and registers a receiver for ACTION_TMVPN_STATE_CHANGE. loadChartData and
 * refreshItemList store the period's records and counts in the view model and the adapter, reading
 * from the ReportDataManager singleton except on first load. When needRefresh is set, onResume
 * reloads both and repeats the check for the row the adapter last selected.
 */
package com.pelsavio.appreport.activity;

import app.receiver.MultiActionReceiver;

import app.log.Logger2;

import com.github.mikephil.charting.data.BarDataSet;

import com.github.mikephil.charting.highlight.Highlight;

import app.report.listener.ActivityMessageHandler;
import app.report.listener.ReportMainMenuListener;
import app.report.listener.ReportMainTask;

import app.report.list.ReportMainAdapter;
import app.report.list.CompositeAdapter;

import dimen.DimenUtils;

import app.ui.model.DailyRecord;

import viewmodel.ReportViewModel;

import app.util.AppUtils;

import app.scan7.ScanSettings;

import app.report.chart.CombinedBarData;

import app.report2.BottomReportPopup;

import report2.BitmapCacheManager;
import report2.CellSortKey;
import report2.ReportDataManager;

import strings.StringUtils2;

import app.prefs.PrefsHolder;

import hub.config.HubFeatureFlags;

import report.ReportUtils;


import app.guide.listener.DebouncedClickListener;

import androidx.lifecycle.ViewModelProvider;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.common.util.concurrent.e_2;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReportMainActivity extends TrackedMenuActivity {
    public static final int ZERO_CONSTANT = 0;

    public ReportViewModel viewModel;
    public View headerView;
    public BarChart chart;
    public TextView tvTip;
    public CompositeAdapter adapter;
    public ReportMainAdapter mainAdapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public BottomReportPopup bottomBarHelper;
    /**
     * Dismissed in onResume if it is showing when a refresh runs.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Holds the activity only through a WeakReference. onDestroy sets it to null under stateLock.
     */
    public ActivityMessageHandler handler;
    /**
     * A single thread, so the two tasks queued in onCreate run one after the other, in the order
     * they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only read in onResume, where it decides whether the chart and list reload from the data
     * manager.
     */
    public boolean needRefresh = false;
    /**
     * Written only while holding stateLock, by onResume, onPause and onDestroy.
     */
    public boolean isResumed = false;
    /**
     * Guards isResumed and handler, so any code that takes the same lock sees their changes
     * together.
     */
    public final Object stateLock = new Object();

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public final MultiActionReceiver receiver = new MultiActionReceiver(this, 18);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The provider ties the model to this activity, so a recreated activity gets back the same
        // periodDays and cached arrays.
        viewModel = (ReportViewModel) new ViewModelProvider(this).get(ReportViewModel.class);

        // The weak reference is set before the handler is stored or passed on, so the adapter
        // built in refreshItemList never gets a handler without its activity.
        ActivityMessageHandler messageHandler = new ActivityMessageHandler(1);
        messageHandler.activityRef = new WeakReference<>(this);
        handler = messageHandler;

        setContentView(2131558478);
        // Paired with the release call in onDestroy.
        BitmapCacheManager.getInstance().initBuffers();

        headerView = LayoutInflater.from(this).inflate(2131558942, null);
        chart = headerView.findViewById(2131361953);
        tvTip = headerView.findViewById(2131364143);
        tvTip.setText(Html.fromHtml(this.getResources().getString(2131888134)));
        recyclerView = findViewById(2131363408);
        // The popup helper gets the list view and a key string. onWindowFocusChanged later tells
        // it when focus changes.
        bottomBarHelper = new BottomReportPopup(this, recyclerView, "report_bottom_main");

        tvTip.setOnClickListener(new DebouncedClickListener(new ReportMainMenuListener(this)));
        // Sets the stored tip counter to zero each time the screen is created.
        PrefsHolder.prefs.putInt("report_tip_time_left", 0);

        // Both calls pass true, so the screen appears at once with zeroed bars and counts, and the
        // manager's data is not yet read.
        loadChartData(true);
        refreshItemList(true);

        // The tasks get indexes 0 and 1 and share the single executor thread, so task 1 starts
        // only after task 0 ends.
        executor.submit(new ReportMainTask(this, 0));
        executor.submit(new ReportMainTask(this, 1));

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_TMVPN_STATE_CHANGE");
        Logger2.registerReceiverCompat(this, this.receiver, filter);
    }


    /**
     * Period mapping used here and in refreshItemList: 7 days uses manager index 3, 14 uses 2 and
     * 30 uses 1. Any other periodDays leaves dailyRecords and lastOptimizationLevels as they were.
     */
    public final void loadChartData(boolean isFirstLoad) {
        ReportViewModel viewModel = this.viewModel;
        ArrayList<BarEntry> values = new ArrayList<>();

        // 首次加载时先显示空数据，之后从数据管理器读取
        int periodDays = viewModel.periodDays;
        if (periodDays == 7) {
            if (isFirstLoad) {
                viewModel.dailyRecords = new DailyRecord[7];
                viewModel.lastOptimizationLevels = new int[7];
                ReportViewModel.fillEmptyRecords(viewModel.dailyRecords);
            } else {
                ReportDataManager manager = ReportDataManager.INSTANCE;
                viewModel.dailyRecords = manager.getSlotsL(3);
                viewModel.lastOptimizationLevels = manager.getRangeM(3);
            }
        } else if (periodDays == 14) {
            if (isFirstLoad) {
                viewModel.dailyRecords = new DailyRecord[14];
                viewModel.lastOptimizationLevels = new int[14];
                ReportViewModel.fillEmptyRecords(viewModel.dailyRecords);
            } else {
                ReportDataManager manager = ReportDataManager.INSTANCE;
                viewModel.dailyRecords = manager.getSlotsL(2);
                viewModel.lastOptimizationLevels = manager.getRangeM(2);
            }
        } else if (periodDays == 30) {
            if (isFirstLoad) {
                viewModel.dailyRecords = new DailyRecord[30];
                viewModel.lastOptimizationLevels = new int[30];
                ReportViewModel.fillEmptyRecords(viewModel.dailyRecords);
            } else {
                ReportDataManager manager = ReportDataManager.INSTANCE;
                viewModel.dailyRecords = manager.getSlotsL(1);
                viewModel.lastOptimizationLevels = manager.getRangeM(1);
            }
        }

        int[] lastLevels = viewModel.lastOptimizationLevels;
        if (viewModel.highlights == null) {
            viewModel.highlights = new ArrayList<>();
        }
        viewModel.highlights.clear();
        // Each day with a positive level becomes a Highlight built from its index, its level and
        // 0. For example, levels {0, 2, 0} give one Highlight built from 1, 2 and 0.
        for (int i = 0; i < lastLevels.length; i++) {
            int level = lastLevels[i];
            if (level > 0) {
                viewModel.highlights.add(new Highlight(i, level, 0));
            }
        }

        // The loop runs periodDays times, so dailyRecords must hold at least that many records.
        // The first-load arrays are sized to match.
        for (int i = 0; i < viewModel.periodDays; i++) {
            DailyRecord rec = viewModel.dailyRecords[i];
            // The counts are listed from the last field down to the first. The order sets the order of the
            // stacked segments within each bar, so reordering them changes the stacking.
            values.add(new BarEntry(new float[]{
                    rec.usageCountD, rec.wifiCount, rec.evriVoCount,
                    rec.usageCountC, rec.usageCountB, rec.usageCountA,
                    rec.wtpCount, rec.smsCount, rec.scanCount
            }, i));
        }

        BarDataSet resultSet = new BarDataSet("Report", values);
        BarDataSet[] arrSet = new BarDataSet[]{resultSet};

        CombinedBarData combinedBarData = new CombinedBarData(arrSet);
        // The dataSetCount field is set to the number of days, not to the one data set in arrSet.
        combinedBarData.dataSetCount = this.viewModel.periodDays;
        combinedBarData.barCount = 0;

        chart.setData(combinedBarData);

        // 首次加载只重绘，不做高亮
        if (isFirstLoad) {
            chart.notifyDataSetChanged();
            chart.invalidate();
        } else {
            ArrayList<Highlight> highlights = this.viewModel.highlights;
            // Clears old highlights first, so a shorter or newer period does not keep marks from
            // the previous data.
            chart.highlightValues(null);
            if (highlights != null && !highlights.isEmpty()) {
                Highlight[] highlightArray = new Highlight[highlights.size()];
                for (int i = 0; i < highlights.size(); i++) {
                    highlightArray[i] = highlights.get(i);
                }
                chart.highlightValues(highlightArray);
            }
            // The bars animate up over 1000 ms with an ease-out curve. This only happens on a real
            // data load.
            chart.animateY(1000, Easing.EaseOutQuad);
        }
    }

    /**
     * Builds the list adapter once, then on every call rebuilds the rows from the manager's counts
     * and the feature checks. It also computes the width the adapter has for text, and on the
     * first call with isFirstLoad false it copies each ranked row's pinned flag into
     * checkedStates.
     */
    public final void refreshItemList(boolean isFirstLoad) {
        // The adapter, header wrapper and layout manager are made only once. Later calls reuse
        // them and change only their data.
        if (mainAdapter == null) {
            ActivityMessageHandler messageHandler = this.handler;
            ReportMainAdapter newAdapter = new ReportMainAdapter();
            newAdapter.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            newAdapter.extraCount = 0;
            newAdapter.totalCount = 0;
            newAdapter.containerWidth = 0;
            newAdapter.isEnabled = false;
            newAdapter.isRefreshing = false;
            newAdapter.selectedIndex = -1;
            newAdapter.isExpanded = true;
            newAdapter.showAll = false;
            // One flag per rank from 1 to 9, filled at the end of this method as
            // checkedStates[rank - 1].
            newAdapter.checkedStates = new boolean[9];
            newAdapter.activity = this;
            newAdapter.handler = messageHandler;
            newAdapter.inflater = LayoutInflater.from(this);
            mainAdapter = newAdapter;
            // The CompositeAdapter puts headerView, which holds the chart and tip, at the top, so
            // the chart scrolls with the rows.
            adapter = new CompositeAdapter(newAdapter);
            adapter.addHeader(headerView);
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        ReportMainAdapter dataAdapter = mainAdapter;
        ReportViewModel viewModel = this.viewModel;
        ReportDataManager manager = ReportDataManager.INSTANCE;

        // These view-model lists are read before refreshCache is called below. The item checks use
        // them. The adapter's own lists are read after the refresh.
        viewModel.reportIList = manager.getListI();
        viewModel.reportBList = manager.getListB();
        viewModel.reportCList = manager.getListC();
        viewModel.reportDList = manager.getListD();
        viewModel.reportAList = manager.getListA();

        int periodDays = viewModel.periodDays;
        if (periodDays == 7) {
            if (isFirstLoad) {
                // First load uses new arrays, which Java fills with zeros, so every row shows zero
                // counts. Ten entries are needed because ids 0 to 9 index them below.
                viewModel.countN = new int[10];
                viewModel.countQ = new int[10];
                viewModel.currentPeriod = 3;
            } else {
                viewModel.countN = manager.getRangeN(3);
                viewModel.countQ = manager.getRangeQ(3);
                viewModel.currentPeriod = 3;
            }
        } else if (periodDays == 14) {
            if (isFirstLoad) {
                viewModel.countN = new int[10];
                viewModel.countQ = new int[10];
                viewModel.currentPeriod = 2;
            } else {
                viewModel.countN = manager.getRangeN(2);
                viewModel.countQ = manager.getRangeQ(2);
                viewModel.currentPeriod = 2;
            }
        } else if (periodDays == 30) {
            if (isFirstLoad) {
                viewModel.countN = new int[10];
                viewModel.countQ = new int[10];
                viewModel.currentPeriod = 1;
            } else {
                viewModel.countN = manager.getRangeN(1);
                viewModel.countQ = manager.getRangeQ(1);
                viewModel.currentPeriod = 1;
            }
        }

        int[] countN = viewModel.countN;
        int[] countQ = viewModel.countQ;

        ArrayList<CellSortKey> newItems = new ArrayList<>();
        // The check through e_2.isAccessibilityServiceReady is made only when realtime scan is on. Otherwise the flag is
        // false.
        boolean rtpEnabled = ScanSettings.isRealtimeScan() ? e_2.isAccessibilityServiceReady(viewModel.activityRef) : false;
        // Each row gets its id, its entries from countN and countQ at that id, and a flag from its
        // own check. The manager's arrays must also hold at least ten entries.
        CellSortKey vpnItem = new CellSortKey(0, countN[0], countQ[0], rtpEnabled);
        CellSortKey callIdentifyItem = new CellSortKey(1, countN[1], countQ[1], e_2.shouldShowNotification());
        CellSortKey adBlockItem = new CellSortKey(2, countN[2], countQ[2], e_2.isSmsAndAccessibilityEnabled(viewModel.activityRef));
        CellSortKey appLockItem = new CellSortKey(3, countN[3], countQ[3], e_2.isNotificationStatusOn(viewModel.activityRef));
        CellSortKey safeWebItem = new CellSortKey(4, countN[4], countQ[4], e_2.isWifiCheckNeeded(viewModel.reportBList, viewModel.reportIList));
        CellSortKey safePayItem = new CellSortKey(5, countN[5], countQ[5], e_2.isWifiCheckNeeded(viewModel.reportCList, viewModel.reportIList));
        CellSortKey wifiItem = new CellSortKey(6, countN[6], countQ[6], e_2.isWifiCheckNeeded(viewModel.reportDList, viewModel.reportIList));
        CellSortKey appLockItem2 = new CellSortKey(7, countN[7], countQ[7], app.billing2.AppUtils.canRunProtection(viewModel.activityRef));
        CellSortKey antispamItem = new CellSortKey(8, countN[8], countQ[8], e_2.isWifiCheckerEnabled(viewModel.activityRef));
        CellSortKey messageItem = new CellSortKey(9, countN[9], countQ[9], e_2.isWifiCheckNeeded(viewModel.reportAList, viewModel.reportIList));

        newItems.add(vpnItem);
        // Row 1 is left out unless the hub flag includes call blocking, so the list then has nine
        // rows.
        if (HubFeatureFlags.isIncludingCallBlock()) {
            newItems.add(callIdentifyItem);
        }
        newItems.add(adBlockItem);
        newItems.add(appLockItem);
        newItems.add(safeWebItem);
        newItems.add(safePayItem);
        newItems.add(wifiItem);
        newItems.add(antispamItem);
        // Row 8 is added before row 7. The sort below sets the final order, and because
        // Collections.sort is stable, insertion order only matters between rows that compare
        // equal.
        newItems.add(appLockItem2);
        newItems.add(messageItem);

        int groupId = this.viewModel.currentPeriod;
        dataAdapter.items = new ArrayList<>(newItems);
        dataAdapter.period = groupId;
        dataAdapter.excludes = manager.getListI();
        // The excludes list is read before this refresh and the other adapter lists after it.
        manager.refreshCache();
        dataAdapter.pendingList = manager.getListB();
        dataAdapter.selectedList = manager.getListC();
        dataAdapter.hiddenList = manager.getListD();
        dataAdapter.shownList = manager.getListA();
        dataAdapter.defaultList = manager.getDefaultList();
        // Sorts by CellSortKey's natural order, so the shown order follows that comparison and not
        // the id order above.
        Collections.sort(dataAdapter.items);

        if (dataAdapter.items == null || dataAdapter.items.isEmpty()) {
            dataAdapter.totalCount = 0;
        }
        // totalCount becomes the largest row value among the items, and 0 when the list is empty
        // or every row is 0 or below.
        int rowTotal = 0;
        for (CellSortKey item : dataAdapter.items) {
            if (item.row > rowTotal) {
                rowTotal = item.row;
            }
        }
        dataAdapter.totalCount = rowTotal;

        if (dataAdapter.items == null || dataAdapter.items.isEmpty()) {
            dataAdapter.extraCount = 0;
        }
        // extraCount is found the same way, as the largest column value, with 0 as the floor.
        int colTotal = 0;
        for (CellSortKey item : dataAdapter.items) {
            if (item.column > colTotal) {
                colTotal = item.column;
            }
        }
        dataAdapter.extraCount = colTotal;

        AppCompatActivity context = dataAdapter.activity;
        // Starts from the screen width minus 64 dp. For example, a 1080 px screen at density 3
        // gives 1080 - 192 = 888.
        float screenW = AppUtils.getScreenWidth(context) - DimenUtils.dpToPx(64);

        String warnStr = context.getResources().getString(2131888154);
        int maxWarnW = 0;
        if (warnStr != null && !warnStr.isEmpty()) {
            // Splits on line breaks and measures each line at one text size, keeping the widest.
            // If that line is 300 px, 888 leaves 588.
            String[] lines = warnStr.split("\\n");
            if (lines != null && lines.length != 0) {
                dataAdapter.textPaint.setTextSize(context.getResources().getDimensionPixelOffset(2131165330));
                Rect bounds = new Rect();
                for (String line : lines) {
                    dataAdapter.textPaint.getTextBounds(line, 0, line.length(), bounds);
                    if (bounds.width() > maxWarnW) {
                        maxWarnW = bounds.width();
                    }
                }
            }
        }
        float remainingW = screenW - maxWarnW;

        // The text built from extraCount is measured at a second text size. When that text is "0",
        // nothing is subtracted.
        String extraStr = StringUtils2.appendToString(new StringBuilder(), dataAdapter.extraCount, "");
        int extraW = 0;
        if (extraStr != null && !extraStr.equals("0")) {
            Rect bounds = new Rect();
            dataAdapter.textPaint.setTextSize(context.getResources().getDimensionPixelOffset(2131165335));
            dataAdapter.textPaint.getTextBounds(extraStr, 0, extraStr.length(), bounds);
            extraW = bounds.width();
        }
        // Continuing the example, an extra text 40 px wide gives containerWidth 548. The cast
        // drops any fraction, and the paint keeps whichever text size it was last set to.
        dataAdapter.containerWidth = (int) (remainingW - extraW);

        // isExpanded starts true and is cleared here, so the pinned copy runs only once for each
        // adapter, on the first call with isFirstLoad false.
        if (dataAdapter.isExpanded) {
            if (!isFirstLoad) {
                dataAdapter.isExpanded = false;
                if (dataAdapter.items != null && !dataAdapter.items.isEmpty()) {
                    for (int ii = 0; ii < dataAdapter.items.size(); ii++) {
                        CellSortKey item = dataAdapter.items.get(ii);
                        int iii = item.rank;
                        // Rows with rank 0 are skipped. Rank 3, for example, stores its pinned
                        // flag in checkedStates[2], so ranks above 9 would fall outside the array.
                        if (iii != 0) {
                            dataAdapter.checkedStates[iii - 1] = item.pinned;
                        }
                    }
                }
            }
        }

        // Notifies the wrapping adapter, so both the header and the rows rebind.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleared under the lock, so code that reads these fields while holding stateLock sees the
        // activity as gone.
        synchronized (this.stateLock) {
            this.isResumed = false;
            this.handler = null;
        }

        if (this.executor != null && !this.executor.isShutdown() && !this.executor.isTerminated()) {
            // shutdownNow drops tasks still waiting and interrupts the one running. The check
            // skips an executor that has already stopped.
            this.executor.shutdownNow();
        }
        BitmapCacheManager.getInstance().release();
        // Removes the chart's data when the activity is destroyed.
        this.chart.clear();

        AppUtils.unregisterReceiverSafely(this, this.receiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        synchronized (this.stateLock) {
            this.isResumed = false;
        }
    }

    /**
     * A refresh runs only when needRefresh is set. It removes pending what-3 messages, dismisses
     * the progress dialog, reloads chart and rows from the manager, and then, if the adapter is
     * marked enabled, repeats the selected row's check once.
     */
    @Override
    public final void onResume() {
        super.onResume();
        synchronized (this.stateLock) {
            this.isResumed = true;
        }

        if (this.needRefresh) {
            // Removes any queued messages with what value 3 before reloading.
            this.handler.removeMessages(3);

            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                // Any exception from dismiss is ignored, so the reload below still runs.
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            // Passing false reads the manager's real data. It also highlights and animates the
            // chart and lets refreshItemList copy the pinned flags.
            loadChartData(false);
            refreshItemList(false);

            if (mainAdapter.isEnabled) {
                // Clearing the flag first means a later resume will not repeat this check unless
                // the flag is set again.
                mainAdapter.isEnabled = false;
                int selectPosition = mainAdapter.selectedIndex;
                ReportMainActivity act = mainAdapter.activity;
                // Each case number is an item id from refreshItemList and repeats that item's
                // check. For example, id 2 uses e_2.isSmsAndAccessibilityEnabled and id 7 uses canRunProtection.
                switch (selectPosition) {
                    case 2:
                        if (e_2.isSmsAndAccessibilityEnabled(act)) {
                            ReportUtils.showReportToast(2, act);
                            break;
                        }
                        break;
                    case 3:
                        if (e_2.isNotificationStatusOn(act)) {
                            ReportUtils.showReportToast(3, act);
                        }
                        break;
                    case 4:
                        // Rows 4, 5, 6 and 9 use the adapter lists read after refreshCache:
                        // pendingList, selectedList, hiddenList and shownList. These match the
                        // lists B, C, D and A used for those rows in refreshItemList.
                        if (mainAdapter.isAccessibilityEnabled()) {
                            // If noneMatched is true, a dialog lists the items built from that
                            // list. Otherwise a toast is shown only if isNoneTrusted returns
                            // false.
                            if (e_2.noneMatched(mainAdapter.excludes, mainAdapter.pendingList)) {
                                mainAdapter.showListDialog(4, mainAdapter.buildItems(mainAdapter.pendingList));
                            } else {
                                if (!e_2.isNoneTrusted(mainAdapter.excludes, mainAdapter.pendingList)) {
                                    ReportUtils.showReportToast(4, act);
                                }
                            }
                        } else {
                            // Nothing follows the switch, so this return ends the method just as
                            // break would.
                            return;
                        }
                        break;
                    case 5:
                        if (mainAdapter.isAccessibilityEnabled()) {
                            if (e_2.noneMatched(mainAdapter.excludes, mainAdapter.selectedList)) {
                                mainAdapter.showListDialog(5, mainAdapter.buildItems(mainAdapter.selectedList));
                            } else {
                                if (!e_2.isNoneTrusted(mainAdapter.excludes, mainAdapter.selectedList)) {
                                    ReportUtils.showReportToast(5, act);
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                    case 6:
                        if (mainAdapter.isAccessibilityEnabled()) {
                            if (e_2.noneMatched(mainAdapter.excludes, mainAdapter.hiddenList)) {
                                mainAdapter.showListDialog(6, mainAdapter.buildItems(mainAdapter.hiddenList));
                            } else {
                                if (!e_2.isNoneTrusted(mainAdapter.excludes, mainAdapter.hiddenList)) {
                                    ReportUtils.showReportToast(6, act);
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                    case 7:
                        if (app.billing2.AppUtils.canRunProtection(act)) {
                            ReportUtils.showReportToast(7, act);
                        }
                        break;
                    case 8:
                        if (e_2.isWifiCheckerEnabled(act)) {
                            ReportUtils.showReportToast(8, act);
                        }
                        break;
                    case 9:
                        if (mainAdapter.isAccessibilityEnabled()) {
                            if (e_2.noneMatched(mainAdapter.excludes, mainAdapter.shownList)) {
                                mainAdapter.showListDialog(9, mainAdapter.buildItems(mainAdapter.shownList));
                            } else {
                                if (!e_2.isNoneTrusted(mainAdapter.excludes, mainAdapter.shownList)) {
                                    ReportUtils.showReportToast(9, act);
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                    // Ids 0 and 1, and any index not listed, do nothing. An unset selectedIndex of
                    // -1 ends here as well.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BottomReportPopup bottomBarHelper = this.bottomBarHelper;
        // Passes each focus change to the popup helper made in onCreate.
        if (bottomBarHelper != null) {
            bottomBarHelper.setPopupShown(hasFocus);
        }
    }

}
