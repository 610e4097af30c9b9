/*
 * Builds the EvriVo report from ReportDataManager.INSTANCE into a PayGuardReportViewModel, using
 * the time frame from the launching intent. The chart's highlights come from alert slots, but the
 * title and the highlight gate depend on the sum of entry ranks rather than on daily counts.
 * Sorted AppEntry objects and their UsageRecord items are flattened into one typed item list on an
 * inner CompositeAdapter. An outer CompositeAdapter wraps that list behind the inflated header
 * view. onResume sets the header's alert bar for an expired license or when
 * AppUtils.canRunProtection returns false, and onWindowFocusChanged passes focus to the bottom
 * popup.
 */
package com.pelsavio.appreport.activity;

import com.pelsavio.tmmspersonal.R;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.data.BarDataSet;

import app.billing2.AppUtils;
import app.license.LicenseUtils;
import app.report.chart.CombinedBarData;
import app.report.list.CompositeAdapter;
import app.report.listener.PgmAlertListener;
import app.report.listener.PgmDialogListener;
import app.report2.BottomReportPopup;
import app.report2.ChoiceDialog;
import app.ui.model.AppEntry;
import app.ui.model.ItemHolder;
import app.ui.model.UsageRecord;

import com.github.mikephil.charting.highlight.Highlight;

import viewmodel.PayGuardReportViewModel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarEntry;
import com.pelsavio.appreport.custom.mpandroidchart.CustomBarChart;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.guide.listener.DebouncedClickListener;
import report.ReportUtils;
import report2.ReportDataManager;
import report2.ReportUIDataContainer;

/**
 * Detail report screen for EvriVo. It shows a chart of daily counts in the header, then a list
 * where each app row is followed by its usage records.
 */
public class ReportDetailPGMActivity extends TrackedMenuActivity {
    public PayGuardReportViewModel viewModel;
    public RecyclerView recyclerView;
    /**
     * Cleared in onResume; while it is true, a resume with a valid license shows a report toast if
     * AppUtils.canRunProtection returns true.
     */
    public boolean returningFromSettings = false;
    public RelativeLayout alertLayout;
    public TextView alertContent;
    public TextView reportTitle;
    public CustomBarChart barChart;

    public View headerView;
    /**
     * The inner adapter holding the flattened app and record rows; adapter wraps it and adds the
     * header.
     */
    public CompositeAdapter listAdapter;
    public LinearLayoutManager layoutManager;
    public CompositeAdapter adapter;
    public BarDataSet barDataSet;
    public ChoiceDialog choiceDialog;
    public BottomReportPopup bottomPopup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained ViewModel may hold values from an earlier creation, which is why the totals
        // and highlights below are reset before use.
        viewModel = (PayGuardReportViewModel) new ViewModelProvider(this).get(PayGuardReportViewModel.class);
        setContentView(R.layout.detail_report_fraud_buster_activity);
        recyclerView = findViewById(R.id.recycler_view);

        // Inflated without a parent because it becomes the outer adapter's header row; the alert,
        // title and chart views are looked up inside it.
        headerView = LayoutInflater.from(this).inflate(R.layout.detail_report_pgm_layout_activity, null);

        alertLayout = headerView.findViewById(R.id.alert_layout);
        alertContent = headerView.findViewById(R.id.alert_content);
        reportTitle = headerView.findViewById(R.id.report_title);
        barChart = headerView.findViewById(R.id.mChart);

        bottomPopup = new BottomReportPopup(this, recyclerView, "report_bottom_evrivo");

        Intent intent = getIntent();
        // Falls back to 3, the 7-day frame, when there is no intent or no extra; 2 means 14 days
        // and 1 means 30.
        viewModel.timeFrameType = 3;
        if (intent != null) {
            viewModel.timeFrameType = intent.getIntExtra("time_frame_type", 3);
        }
        ReportDataManager dataManager = ReportDataManager.INSTANCE;
        int timeFrameType = viewModel.timeFrameType;
        int[] dailyCounts;
        // The last 30, 14 or 7 days out of the stored 30-day history
        synchronized (dataManager) {
            // Reading both getEvriVoCountsA arrays under the manager's monitor keeps them
            // consistent against other code locking the same object. The ranges give 30, 14 or 7
            // values, enough for the bar loop below.
            if (timeFrameType == 1) {
                dailyCounts = ReportUIDataContainer.sumIntRange(0, 30, dataManager.getStandardData().getEvriVoCountsA(),
                        dataManager.getAlternateData().getEvriVoCountsA());
            } else if (timeFrameType == 2) {
                dailyCounts = ReportUIDataContainer.sumIntRange(16, 30, dataManager.getStandardData().getEvriVoCountsA(),
                        dataManager.getAlternateData().getEvriVoCountsA());
            } else {
                dailyCounts = ReportUIDataContainer.sumIntRange(23, 30, dataManager.getStandardData().getEvriVoCountsA(),
                        dataManager.getAlternateData().getEvriVoCountsA());
            }
        }
        viewModel.dailyCounts = dailyCounts;
        // alertCounts only drives highlights here; no alert total is kept, and no body text is
        // set.
        viewModel.alertCounts = dataManager.getRangeT(viewModel.timeFrameType);
        ArrayList entries = viewModel.entries = dataManager.getListU(viewModel.timeFrameType);
        // entryTotal sums each entry's rank field rather than counting entries. Example: ranks 2,
        // 1 and 3 give 6, which picks the plural title; a single entry of rank 1 gives the
        // singular one.
        viewModel.entryTotal = 0;
        for (AppEntry entry : (ArrayList<AppEntry>) entries) {
            viewModel.entryTotal += entry.rank;
        }

        ArrayList<BarEntry> arrayList = new ArrayList();
        int period = 7;
        // Sets the bar count to 7, 14 or 30. dailyCounts must be at least this long, or indexing
        // throws.
        switch (viewModel.timeFrameType) {
            case 3:
                period = 7;
                break;
            case 2:
                period = 14;
                break;
            case 1:
                period = 30;
                break;
            default:
                break;
        }
        for (int i = 0; i < period; i++) {
            BarEntry barEntry = new BarEntry(new float[]{viewModel.dailyCounts[i]}, i);
            arrayList.add(barEntry);
        }
        if (viewModel.highlights == null) {
            viewModel.highlights = new ArrayList();
        }
        // The list is emptied first so a retained ViewModel does not keep old highlights. Each
        // positive alert slot i with value v adds a highlight built from i and v; zero slots add
        // none.
        viewModel.highlights.clear();
        for (int i = 0; i < viewModel.alertCounts.length; i++) {
            int val = viewModel.alertCounts[i];
            if (val > 0) {
                viewModel.highlights.add(new Highlight(i, val, 0));
            }
        }
        barDataSet = new BarDataSet("Report", arrayList);
        // Exactly 1 uses the singular installed-apps string, and 0 or more uses the plural.
        // Html.fromHtml renders markup from the resource.
        if (viewModel.entryTotal == 1) {
            reportTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.every_app_mlp_installed_apps), String.valueOf(viewModel.entryTotal))));
        } else {
            reportTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.every_app_mlp_installed_apps_plural), String.valueOf(viewModel.entryTotal))));
        }

        int dataSetCount = 7;
        // This repeats the period mapping and default, so dataSetCount always matches the bars
        // built above.
        switch (viewModel.timeFrameType) {
            case 3:
                dataSetCount = 7;
                break;
            case 2:
                dataSetCount = 14;
                break;
            case 1:
                dataSetCount = 30;
                break;
            default:
                break;
        }
        CombinedBarData barData = new CombinedBarData(new BarDataSet[]{barDataSet});
        barData.dataSetCount = dataSetCount;
        barData.barCount = 3;
        barChart.setData(barData);
        // The gate here is entryTotal, not daily counts. If the ranks sum to 0, no highlights are
        // drawn even when alertCounts has positive slots.
        if (viewModel.entryTotal != 0 && viewModel.highlights != null && !viewModel.highlights.isEmpty()) {
            Highlight[] highlights = new Highlight[viewModel.highlights.size()];
            for (int i = 0; i < viewModel.highlights.size();i++) {
                highlights[i] = (Highlight) viewModel.highlights.get(i);
            }
            barChart.highlightValues(highlights);
        }

        barChart.animateY(1000, Easing.EaseOutQuad);

        // The inner adapter is built with 1 and given the activity and inflater before its entries
        // and items are filled.
        CompositeAdapter entryAdapter = new CompositeAdapter(1);
        entryAdapter.activity = this;
        entryAdapter.inflater = LayoutInflater.from(this);
        listAdapter = entryAdapter;
        // Sorting a copy leaves viewModel.entries in its original order. Collections.sort uses
        // AppEntry's natural order, so the elements must be Comparable or it throws
        // ClassCastException.
        Collections.sort(entryAdapter.entries = new ArrayList(viewModel.entries));
        ArrayList sortedEntries = (ArrayList) entryAdapter.entries;
        ArrayList items = new ArrayList<>();
        ArrayList listItems = null;
        // Each app row (type 0) is followed by its usage record rows (type 1)
        if (sortedEntries != null && !sortedEntries.isEmpty()) {
            // Example: sorted entries A with records r1 and r2, then B with none, give items [0:A,
            // 1:r1, 1:r2, 0:B]. entry.shortcuts must not be null, since isEmpty is called on it.
            for (int entryIndex = 0; entryIndex < sortedEntries.size(); entryIndex++) {
                AppEntry entry = (AppEntry) sortedEntries.get(entryIndex);
                items.add(new ItemHolder(0, entry, null));
                ArrayList records = entry.shortcuts;
                if (!records.isEmpty()) {
                    for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {
                        UsageRecord record = (UsageRecord) records.get(recordIndex);
                        items.add(new ItemHolder(1, null, record));
                    }
                }
            }
            listItems = items;
        }
        // With no entries, listItems is never assigned, so items is set to null rather than to an
        // empty list.
        entryAdapter.items = listItems;

        // Wrapping puts headerView above the flattened rows, so the chart scrolls with the list.
        adapter = new CompositeAdapter(listAdapter);
        adapter.addHeader(headerView);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Rebinds every row once the header and items are in place.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An expired license wins over the service check and returns early, leaving
        // returningFromSettings untouched until a later resume with a valid license.
        if (LicenseUtils.isLicenseExpired(this)) {
            alertLayout.setVisibility(View.VISIBLE);
            alertContent.setText(R.string.nav_drawer_free_trial_expired);
            alertLayout.setOnClickListener(new DebouncedClickListener(new PgmAlertListener(this)));
            return;
        }

        if (this.returningFromSettings) {
            // The flag is reset before the toast check, so it triggers at most once each time it
            // is set.
            this.returningFromSettings = false;
            if (AppUtils.canRunProtection(this)) {
                ReportUtils.showReportToast(7, this);
            }
        }

        // AppUtils.canRunProtection is checked again here, apart from the flag branch. False shows
        // the service-off tip with the pgm_title string and a debounced listener; true hides the
        // bar.
        if (!AppUtils.canRunProtection(this)) {
            alertLayout.setVisibility(View.VISIBLE);
            alertContent.setText(String.format(getResources().getString(R.string.nav_drawer_service_off_tip_title), getResources().getString(R.string.pgm_title)));
            alertLayout.setOnClickListener(new DebouncedClickListener(new PgmDialogListener(this)));
            return;
        }
        alertLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards each focus change, so the popup's shown state tracks the window's focus.
        if (bottomPopup != null) {
            bottomPopup.setPopupShown(hasFocus);
        }
    }
}
