/*
 * Shows a scan report screen for the time frame passed in the intent. onCreate copies per-day
 * counts, marked days, three category totals and three item lists from ReportDataManager.INSTANCE
 * into the ReportViewModel, and draws them as a bar chart in a header above a RecyclerView.
 * refreshView runs on each resume and after each dialog choice. It sets the warning row for an
 * expired license, a missing permission or real-time scan being off, and it rebuilds the list from
 * three sections. Dialog choices arrive through onSelectionChanged, which can turn on real-time
 * scan or start AllowPermissionsActivity, and it records what was asked in permissionFlags so a
 * result toast can follow once the state recovers.
 */
package com.pelsavio.appreport.activity;

import com.pelsavio.tmmspersonal.R;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.data.BarDataSet;

import com.github.mikephil.charting.highlight.Highlight;

import app.report2.SelectionCallback;
import app.report2.ChoiceDialog;
import app.report2.BottomReportPopup;

import app.scan3.ScanRecordManager;

import app.ui.model.IconItem;
import app.ui.model.ListState;
import app.ui.model.RankedItem;
import app.ui.model.NamedTimestamp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.listener.DebouncedClickListener;
import app.report.listener.AppScanClickListener;
import app.report.listener.AppDialogClickListener;
import app.report.list.CompositeAdapter;
import app.report.chart.CombinedBarData;
import app.permission.util.SystemUtils;
import app.license.LicenseUtils;
import permission.PermissionState;
import app.scan7.ScanSettings;
import report2.ReportDataManager;
import report2.ReportUIDataContainer;
import reportmodel.ReportViewModel;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarEntry;
import com.google.common.util.concurrent.e_2;
import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.appreport.custom.mpandroidchart.CustomBarChart;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ReportDetailAppActivity extends TrackedMenuActivity implements SelectionCallback {
    /**
     * Bit set of what the user asked to fix: RESULT_WARNING_HAS_PERMISSION (1) and
     * RESULT_WARNING_HAS_SERVICE (2). Bits only accumulate across choices, and showResultToast is
     * the only place that resets it to 0.
     */
    public int permissionFlags = 0;
    /**
     * Set when the permission item is picked. It stays set until refreshView sees e_2.isAccessibilityServiceReady(this)
     * hold, so the result toast can wait across several resumes.
     */
    public boolean permissionRequested = false;
    /**
     * The two values are separate bits, so 1 | 2 = 3 means both were asked for and selects the
     * third toast text.
     */
    private static final int RESULT_WARNING_HAS_PERMISSION = 1;
    private static final int RESULT_WARNING_HAS_SERVICE = 2;
    public ReportViewModel viewModel;
    public TextView summaryText;
    public RelativeLayout stateLayout;
    public TextView stateText;

    public CustomBarChart barChart;
    public BarDataSet dataSet;
    public ChoiceDialog stateHolder;

    public RecyclerView recyclerView;
    public CompositeAdapter adapter, sectionAdapter;
    public LinearLayoutManager layoutManager;
    public BottomReportPopup bottomScanner;
    public final ScanRecordManager scanRecordManager = ScanRecordManager.tertiaryInstance;
    public View headerView;

    /**
     * Builds one dialog row for each problem present now: id 0 when
     * e_2.isAccessibilityServiceReady(this) is false, and id 1 when real-time scan is off. If both
     * are fine the list is empty. onSelectionChanged looks for the strings "0" and "1".
     */
    public final ArrayList<IconItem> buildWarningItems() {
        ArrayList<IconItem> items = new ArrayList<>();
        if (!e_2.isAccessibilityServiceReady(this)) {
            items.add(new IconItem(0, getResources().getString(R.string.fraud_special_access_dialog_allow_permission_title), "", null));
        }
        if (!ScanSettings.isRealtimeScan()) {
            items.add(new IconItem(1, getResources().getString(R.string.shut_down_service_dialog_title), "", null));
        }
        return items;
    }

    @Override
    public final void onSelectionChanged(HashSet ids) {
        if (ids != null) {
            if (ids.contains("1")) {
                ScanSettings.store.encode("is_realtime_scan", true);
                permissionFlags |= RESULT_WARNING_HAS_SERVICE;
            }
            if (ids.contains("0")) {
                permissionRequested = true;
                permissionFlags |= RESULT_WARNING_HAS_PERMISSION;
                // Above N, the accessibility service and the overlay permission must both be on to
                // skip the permission screen. On N and below, the accessibility service alone
                // decides.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    PermissionState.setNeedCheck(true);
                    if (TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.appContext) && SystemUtils.canDrawOverlays(this)) {
                        PermissionState.setNeedCheck(true);
                    } else {
                        Intent intent = new Intent(this, AllowPermissionsActivity.class);
                        intent.putExtra("is_source", "from_pre_install");
                        startActivity(intent);
                    }
                } else {
                    PermissionState.setNeedCheck(true);
                    if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.appContext)) {
                        Intent intent = new Intent(this, AllowPermissionsActivity.class);
                        intent.putExtra("is_source", "from_pre_install");
                        startActivity(intent);
                    } else {
                        PermissionState.setNeedCheck(true);
                    }
                }
            }
            ids.clear();
            // Example: picking only "1" gives flags 2, so the service toast shows now and the
            // flags go back to 0. If "0" was also picked the flags are 3, and the toast waits for
            // refreshView to show the combined text.
            if ((permissionFlags & RESULT_WARNING_HAS_SERVICE) > 0 && (permissionFlags & RESULT_WARNING_HAS_PERMISSION) == 0) {
                showResultToast(RESULT_WARNING_HAS_SERVICE);
            }
        }

        refreshView();
    }

    /**
     * Picks the text by the exact flag value 1, 2 or 3. Any other value leaves the message empty
     * but still shows a toast. The flags reset to 0 in every case, so refreshView will not repeat
     * a toast for the same request.
     */
    public final void showResultToast(int flag) {
        String message = "";
        switch (flag) {
            case RESULT_WARNING_HAS_PERMISSION: {
                message = getResources().getString(R.string.report_change_state_text);
                break;
            }
            case RESULT_WARNING_HAS_SERVICE: {
                message = getResources().getString(R.string.main_start_scan);
                break;
            }
            case RESULT_WARNING_HAS_PERMISSION | RESULT_WARNING_HAS_SERVICE: {
                message = getResources().getString(R.string.scan_last_scan_run_once_evaluation_text);
                break;
            }
        }
        permissionFlags = 0;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReportViewModel viewModel;
        ViewModelProvider manager = new ViewModelProvider(this);

        viewModel = (ReportViewModel) manager.get(ReportViewModel.class);
        this.viewModel = viewModel;

        setContentView(R.layout.layout_activity_recycler_view);
        recyclerView = findViewById(R.id.recycler_view);

        headerView = LayoutInflater.from(this).inflate(R.layout.layout_report_detail_scan, null);
        stateLayout = headerView.findViewById(R.id.layout_summary_confirm);
        stateText = headerView.findViewById(R.id.text_summary_detail);
        summaryText = headerView.findViewById(R.id.text_list_title);
        barChart = headerView.findViewById(R.id.view_chart);
        bottomScanner = new BottomReportPopup(this, recyclerView, "report_bottom_scan");

        Intent intent = getIntent();
        // Defaults to 3 when there is no intent or no extra. Any value other than 1 or 2 takes the
        // 7-day branches below.
        viewModel.timeFrameType = 3;
        if (intent != null) {
            viewModel.timeFrameType = intent.getIntExtra("time_frame_type", 3);
        }
        ReportDataManager dataManager = ReportDataManager.INSTANCE;
        int timeFrame = viewModel.timeFrameType;
        int[] dailyCounts;
        // The per-day arrays are read under the manager's monitor, so they are not read midway
        // through an update that locks the same object.
        synchronized (dataManager) {
            if (timeFrame == 1) {
                // The start offsets 0, 16 and 23 leave 30, 14 and 7 slots up to 30. These are the
                // same counts the bar loop below reads from dailyCounts.
                dailyCounts = ReportUIDataContainer.sumIntRange(0, 30, dataManager.getStandardData().getDayScanCounts(), dataManager.getAlternateData().getDayScanCounts());
            } else if (timeFrame == 2) {
                dailyCounts = ReportUIDataContainer.sumIntRange(16, 30, dataManager.getStandardData().getDayScanCounts(), dataManager.getAlternateData().getDayScanCounts());
            } else {
                dailyCounts = ReportUIDataContainer.sumIntRange(23, 30, dataManager.getStandardData().getDayScanCounts(), dataManager.getAlternateData().getDayScanCounts());
            }
        }
        viewModel.dailyCounts = dailyCounts;
        viewModel.markedDays = dataManager.getRangeU(viewModel.timeFrameType);
        viewModel.categoryTotals = dataManager.getSumV(viewModel.timeFrameType);
        viewModel.primaryItems = dataManager.getPrimaryItems(viewModel.timeFrameType);
        viewModel.secondaryItems = dataManager.getSecondaryItems(viewModel.timeFrameType);
        viewModel.tertiaryItems = dataManager.getTertiaryItems(viewModel.timeFrameType);
        // Each list is sorted by its items' natural order, not kept in the order the manager
        // returned.
        Collections.sort(viewModel.primaryItems);
        Collections.sort(viewModel.secondaryItems);
        Collections.sort(viewModel.tertiaryItems);
        int[] totals = viewModel.categoryTotals;
        // Adds only the first three categories, so categoryTotals needs at least three entries.
        // Example: {2, 0, 1} gives 3.
        viewModel.totalCount = totals[0] + totals[2] + totals[1];

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // Frame 1 gives 30 bars, frame 2 gives 14, and anything else gives 7. dailyCounts must
        // hold at least that many values.
        int entryCount = viewModel.timeFrameType == 1 ? 30 : (viewModel.timeFrameType == 2 ? 14 : 7);
        for (int i = 0; i < entryCount; i++) {
            float[] values = {viewModel.dailyCounts[i]};
            barEntries.add(new BarEntry(values, i));
        }
        // mark every day that has entries
        if (viewModel.highlights == null) {
            viewModel.highlights = new ArrayList<>();
        }
        viewModel.highlights.clear();
        // Each highlight's x is the day index in markedDays and its y is that day's count; days
        // with zero are left out. Example: {0, 2, 0} adds one highlight at x 1, y 2.
        for (int i = 0; i < viewModel.markedDays.length; i++) {
            int count = viewModel.markedDays[i];
            if (count > 0) {
                viewModel.highlights.add(new Highlight(i, count, 0));
            }
        }

        dataSet = new BarDataSet("Report", barEntries);
        // Only a total of exactly 1 takes the singular string; 0 and larger totals take the plural
        // one.
        summaryText.setText((this.viewModel.totalCount == 1) ?
                Html.fromHtml(String.format(getResources().getString(R.string.scan_detail_total_threat), String.valueOf(this.viewModel.totalCount))) :
                Html.fromHtml(String.format(getResources().getString(R.string.scan_detail_threats_found), String.valueOf(this.viewModel.totalCount))));

        // wrap the section adapter in an adapter that also shows the header
        ReportViewModel model = this.viewModel;
        // The inner adapter takes its context, model and inflater as fields, so they are set here
        // before any row binds. Its rows are filled later by refreshView.
        sectionAdapter = new CompositeAdapter(0);
        sectionAdapter.context = this;
        sectionAdapter.model = model;
        sectionAdapter.layoutInflater = LayoutInflater.from(this);
        // The outer adapter wraps the inner one and adds the header, so the chart and summary
        // scroll as the first row of the same list.
        adapter = new CompositeAdapter(sectionAdapter);
        adapter.addHeader(headerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        int timeFrameType = this.viewModel.timeFrameType;
        int rangeLen = timeFrameType == 1 ? 30 :
                (timeFrameType == 2 ? 14 : 7);
        BarDataSet[] dataSets = {
                dataSet
        };
        CombinedBarData barData = new CombinedBarData(dataSets);
        // Matches the 30, 14 or 7 bar entries built above.
        barData.dataSetCount = rangeLen;
        barData.setBarWidth(9);
        barChart.setData(barData);
        // With a zero total no highlight is drawn, even if markedDays holds counts.
        if (this.viewModel.totalCount != 0) {
            // set highlight
            ArrayList<Highlight> highlightList = this.viewModel.highlights;
            if (highlightList != null && !highlightList.isEmpty()) {
                Highlight[] chartHighlights = new Highlight[highlightList.size()];
                for (int i = 0; i < highlightList.size(); i++) {
                    chartHighlights[i] = highlightList.get(i);
                }
                barChart.highlightValues(chartHighlights);
            }
        }
        barChart.animateY(1000, Easing.EaseOutQuad);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing on each resume picks up changes made on the permission screen that
        // onSelectionChanged may have started.
        refreshView();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != bottomScanner) {
            bottomScanner.setPopupShown(hasFocus);
        }
    }

    public final void refreshView() {
        // An expired license takes over the warning row and skips the permission toast and checks,
        // but the list below is still rebuilt.
        if (LicenseUtils.isLicenseExpired(this)) {
            stateLayout.setVisibility(View.VISIBLE);
            stateText.setText(R.string.license_overwrite_activate_key_title);
            stateLayout.setOnClickListener(new DebouncedClickListener(new AppScanClickListener(this)));
        } else {
            // 1. after a permission request, show the result once
            if (permissionRequested && (e_2.isAccessibilityServiceReady(this))) {
                // Cleared before the branches, so a request leads to at most one toast here. If
                // the flags are 3 but real-time scan is still off, no toast shows and the flags
                // stay 3.
                permissionRequested = false;
                // permission and real time scan both recovered
                if ((permissionFlags & RESULT_WARNING_HAS_PERMISSION) > 0 && (permissionFlags & RESULT_WARNING_HAS_SERVICE) > 0
                        && (e_2.isAccessibilityServiceReady(this) && ScanSettings.isRealtimeScan())) {
                    showResultToast(permissionFlags);
                }
                // only the permission recovered
                else if ((permissionFlags & RESULT_WARNING_HAS_PERMISSION) > 0 && (permissionFlags & RESULT_WARNING_HAS_SERVICE) == 0
                        && (e_2.isAccessibilityServiceReady(this))) {
                    showResultToast(permissionFlags);
                }
            }

            // 2. check and update permission views
            if (ScanSettings.isRealtimeScan() && e_2.isAccessibilityServiceReady(this)) {
                // The row hides only when real-time scan is on and the service is ready. Otherwise
                // it offers the fix dialog through AppDialogClickListener.
                stateLayout.setVisibility(View.GONE);
            } else {
                stateLayout.setVisibility(View.VISIBLE);
                stateText.setText(R.string.vpn_throttled_reapply_text);
                stateLayout.setOnClickListener(new DebouncedClickListener(new AppDialogClickListener(this)));
            }
        }

        // 3. update list view
        CompositeAdapter adapter = this.sectionAdapter;
        ReportViewModel viewModel = this.viewModel;
        // Each section holds its on state, its index, its category total and its item list.
        ArrayList<ListState> section = new ArrayList<>();

        // permission status
        ListState state = new ListState(e_2.isAccessibilityServiceReady(viewModel.context), 0,
                viewModel.categoryTotals[0], viewModel.primaryItems);
        section.add(state);
        // realtime scan status
        int[] totals = viewModel.categoryTotals;
        state = new ListState(ScanSettings.isRealtimeScan(), 1, totals[1], viewModel.secondaryItems);
        section.add(state);
        // always enabled
        state = new ListState(true, 2, totals[2], viewModel.tertiaryItems);
        section.add(state);

        // flatten each section into a title row, its entries and a footer row
        ArrayList<ListState> sections = new ArrayList<>(section);
        ArrayList<RankedItem> entries = new ArrayList<>();
        if (sections.size() == 0) {
            entries = null;
        } else {
            for (int i = 0; i < sections.size(); i++) {
                // Each section adds a type 0 title row, one type 1 row per item and a type 2
                // footer row. Example: item lists of sizes 2, 0 and 1 give 4 + 2 + 3 = 9 rows.
                entries.add(new RankedItem(0, sections.get(i), null));
                ArrayList items = sections.get(i).entries;
                if (items != null && !items.isEmpty()) {
                    for (int j = 0; j < items.size(); j++) {
                        // The list is raw, so each element must be a NamedTimestamp or this cast
                        // throws.
                        NamedTimestamp item = (NamedTimestamp) items.get(j);
                        entries.add(new RankedItem(1, null, item));
                    }
                }
                entries.add(new RankedItem(2, sections.get(i), null));
            }
        }
        // The rows go into the inner adapter. Wrapping it again and notifying the outer adapter
        // redraws the header and every row.
        adapter.items = entries;
        this.adapter.setWrappedAdapter(this.sectionAdapter);
        this.adapter.notifyDataSetChanged();
    }
}
