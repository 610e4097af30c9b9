/*
 * Shows the call blocking report for the time frame passed in the intent. onCreate sums the
 * per-day call counts from ReportDataManager.INSTANCE into a bar chart. The chart sits in a header
 * above a RecyclerView whose rows come from TrackedMenuAdapter. ReportCallViewModel keeps two
 * totals: rangeTotal, the sum of the charted days, drives the summary and highlights, while count,
 * the sum of blockedDays, drives the status line from updateStatus. onResume checks the license
 * and call block permissions again and sets the warning row to match.
 */
package com.pelsavio.appreport.activity;

import com.pelsavio.tmmspersonal.R;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.data.BarDataSet;

import com.github.mikephil.charting.highlight.Highlight;

import app.report.list.CompositeAdapter;
import app.report.list.TrackedMenuAdapter;

import app.report2.BottomReportPopup;
import app.report.listener.CallSymeNixEntryListener;
import app.report.listener.CallScanClickListener;
import app.report.listener.CallSymeNixEntryCopyListener;
import app.report.chart.CombinedBarData;
import app.guide.listener.DebouncedClickListener;
import app.license.LicenseUtils;
import app.callblock.CallBlockUtil;
import strings.StringUtils2;
import report2.ReportDataManager;
import report2.ReportUIDataContainer;
import reportmodel.ReportCallViewModel;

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
import com.google.common.util.concurrent.e_2;
import com.pelsavio.appreport.custom.mpandroidchart.CustomBarChart;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import java.util.ArrayList;

public class ReportDetailCallActivity extends TrackedMenuActivity {
    public ReportCallViewModel viewModel;
    public TextView statusText;
    public RelativeLayout retryLayout;
    public TextView summaryText;
    public RelativeLayout stateLayout;
    public TextView stateText;

    public CustomBarChart barChart;
    public BarDataSet dataSet;

    public RecyclerView recyclerView;
    public CompositeAdapter adapter;
    public LinearLayoutManager layoutManager;
    public BottomReportPopup bottomScanner;
    public View headerView;

    /**
     * The count text uses the singular string only when count is exactly one. When e_2.shouldShowNotification() is
     * false, an error text replaces it and the retry row is shown instead.
     */
    public final void updateStatus() {
        if (e_2.shouldShowNotification()) {
            // Example: a count of 0 takes the plural string, the same as 5.
            if (viewModel.count == 1) {
                statusText.setText(Html.fromHtml(String.format(getResources().getString(R.string.call_block_detail_page_last_report_single),
                        StringUtils2.concat(new StringBuilder(), viewModel.count, ""))));
            } else {
                statusText.setText(Html.fromHtml(String.format(getResources().getString(R.string.call_block_detail_page_last_report_plural),
                        StringUtils2.concat(new StringBuilder(), viewModel.count, ""))));
            }
            retryLayout.setVisibility(View.GONE);
        } else {
            statusText.setText(getResources().getString(R.string.call_block_detail_page_last_report_error));
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReportCallViewModel viewModel;
        ViewModelProvider manager = new ViewModelProvider(this);
        viewModel = (ReportCallViewModel) manager.get(ReportCallViewModel.class);

        this.viewModel = viewModel;

        setContentView(R.layout.layout_activity_recycler_view);
        recyclerView = findViewById(R.id.recycler_view);

        headerView = LayoutInflater.from(this).inflate(R.layout.layout_report_detail_call, null);
        stateLayout = headerView.findViewById(R.id.layout_summary_confirm);
        stateText = headerView.findViewById(R.id.text_summary_detail);
        summaryText = headerView.findViewById(R.id.text_list_title);
        barChart = headerView.findViewById(R.id.view_chart);
        statusText = headerView.findViewById(R.id.recycler_state_detail);
        retryLayout = headerView.findViewById(R.id.layout_retry);
        // Tapping the retry row goes to CallSymeNixEntryListener; updateStatus decides whether the
        // row is visible.
        retryLayout.setOnClickListener(new CallSymeNixEntryListener(this));
        bottomScanner = new BottomReportPopup(this, recyclerView, "report_bottom_fraud_buster");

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
        synchronized (dataManager) {
            if (timeFrame == 1) {
                // The start offsets 0, 16 and 23 leave 30, 14 and 7 slots up to 30, matching the
                // number of bars read below.
                dailyCounts = ReportUIDataContainer.sumIntRange(0, 30, dataManager.getStandardData().getCallCountsA(), dataManager.getAlternateData().getCallCountsA());
            } else if (timeFrame == 2) {
                dailyCounts = ReportUIDataContainer.sumIntRange(16, 30, dataManager.getStandardData().getCallCountsA(), dataManager.getAlternateData().getCallCountsA());
            } else {
                dailyCounts = ReportUIDataContainer.sumIntRange(23, 30, dataManager.getStandardData().getCallCountsA(), dataManager.getAlternateData().getCallCountsA());
            }
        }
        viewModel.dailyCounts = dailyCounts;
        viewModel.blockedDays = dataManager.getRangeC(viewModel.timeFrameType);
        // rangeTotal adds up every charted day. Example: dailyCounts {1, 0, 2} gives 3.
        viewModel.rangeTotal = 0;
        for (int value : viewModel.dailyCounts) {
            viewModel.rangeTotal += value;
        }
        // count is built from blockedDays, not from dailyCounts, so it can differ from rangeTotal.
        viewModel.count = 0;
        for (int value : viewModel.blockedDays) {
            viewModel.count += value;
        }

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // Frame 1 gives 30 bars, frame 2 gives 14, and anything else gives 7. dailyCounts must
        // hold at least that many values.
        int entryCount = viewModel.timeFrameType == 1 ? 30 : (viewModel.timeFrameType == 2 ? 14 : 7);
        for (int i = 0; i < entryCount; i++) {
            float[] values = {viewModel.dailyCounts[i]};
            barEntries.add(new BarEntry(values, i));
        }
        // mark every day that has blocked calls
        if (viewModel.highlights == null) {
            viewModel.highlights = new ArrayList<>();
        }
        viewModel.highlights.clear();
        // Each highlight's x is the day index in blockedDays and its y is that day's count; days
        // with zero are left out.
        for (int i = 0; i < viewModel.blockedDays.length; i++) {
            int count = viewModel.blockedDays[i];
            if (count > 0) {
                viewModel.highlights.add(new Highlight(i, count, 0));
            }
        }

        dataSet = new BarDataSet("Report", barEntries);
        // Only a rangeTotal of exactly 1 takes the singular string; 0 and larger totals take the
        // plural one.
        summaryText.setText((this.viewModel.rangeTotal == 1) ?
                Html.fromHtml(String.format(getResources().getString(R.string.call_block_report_summary_text_single), String.valueOf(this.viewModel.rangeTotal))) :
                Html.fromHtml(String.format(getResources().getString(R.string.call_block_report_summary_text), String.valueOf(this.viewModel.rangeTotal))));
        // TrackedMenuAdapter supplies the list rows, and the outer adapter puts the header above
        // them.
        TrackedMenuAdapter trackedMenuAdapter = new TrackedMenuAdapter(this);
        adapter = new CompositeAdapter(trackedMenuAdapter);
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
        barData.dataSetCount = rangeLen;
        barData.setBarWidth(8);
        barChart.setData(barData);
        // Highlights depend on rangeTotal. With no charted calls none is drawn, even if
        // blockedDays holds counts.
        if (this.viewModel.rangeTotal != 0) {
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
        // Sets the status line once at creation. onResume sets it again only while the license is
        // valid.
        updateStatus();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With an expired license the row leads to CallScanClickListener and updateStatus is
        // skipped, so the status text keeps its last value.
        if (LicenseUtils.isLicenseExpired(this)) {
            stateLayout.setVisibility(View.VISIBLE);
            stateText.setText(R.string.license_overwrite_activate_key_title);
            stateLayout.setOnClickListener(new DebouncedClickListener(new CallScanClickListener(this)));
        } else {
            updateStatus();
            // Without call block permissions the row shows a text formatted with the app name and
            // leads to CallSymeNixEntryCopyListener. With the permissions it is hidden.
            if (!CallBlockUtil.hasCallBlockPermissions()) {
                stateLayout.setVisibility(View.VISIBLE);
                stateText.setText(String.format(getResources().getString(R.string.call_block_permission_card_detail),
                        getResources().getString(R.string.app_name)));
                stateLayout.setOnClickListener(new DebouncedClickListener(new CallSymeNixEntryCopyListener(ReportDetailCallActivity.this)));
            } else {
                stateLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != bottomScanner) {
            bottomScanner.setPopupShown(hasFocus);
        }
    }
}
