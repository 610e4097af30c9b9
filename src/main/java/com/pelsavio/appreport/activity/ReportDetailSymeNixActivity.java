/*
 * Builds a report screen from getSmsCountsA data in ReportDataManager.INSTANCE, using the time
 * frame from the launching intent and a FraudBusterReportViewModel. The bar chart, title and body
 * text sit in a header view that a CompositeAdapter places above the rows of a TrackedMenuAdapter.
 * Daily totals choose the title and gate the chart highlights. Alert totals, when positive, choose
 * the body text ahead of daily totals. onResume shows or hides the header's alert bar for an
 * expired license or when e_2.isSmsAndAccessibilityEnabled returns false, and onWindowFocusChanged
 * passes focus to the bottom popup.
 */
package com.pelsavio.appreport.activity;

import com.pelsavio.tmmspersonal.R;

import com.github.mikephil.charting.data.BarDataSet;

import app.guide.listener.DebouncedClickListener;
import app.license.LicenseUtils;
import app.report.chart.CombinedBarData;
import app.report.list.CompositeAdapter;
import app.report.list.TrackedMenuAdapter;
import app.report.listener.SymeNixAlertScanListener;
import app.report.listener.SymeNixDialogListener;
import app.report2.BottomReportPopup;
import app.report2.ChoiceDialog;
import androidx.lifecycle.ViewModelProvider;

import viewmodel.FraudBusterReportViewModel;

import com.github.mikephil.charting.highlight.Highlight;

import strings.StringUtils2;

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

import report.ReportUtils;
import report2.ReportDataManager;
import report2.ReportUIDataContainer;

public class ReportDetailSymeNixActivity extends TrackedMenuActivity {
    public FraudBusterReportViewModel viewModel;
    public RecyclerView recyclerView;
    public RelativeLayout alertLayout;
    public TextView alertContent;
    public TextView reportTitle;
    public TextView reportBody;
    public CustomBarChart barChart;
    public BarDataSet barDataSet;
    public LinearLayoutManager layoutManager;
    public CompositeAdapter adapter;
    public View headerView;
    public ChoiceDialog choiceDialog;
    /**
     * Consumed in onResume: the first resume with a valid license after it is set clears it and
     * may show a report toast.
     */
    public boolean returningFromSettings = false;
    /**
     * Built in onCreate with the RecyclerView; the focus callback skips it while it is null.
     */
    public BottomReportPopup bottomPopup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider may hand back an instance kept from an earlier creation, so the code
        // below reassigns or resets each field it reads.
        viewModel = (FraudBusterReportViewModel) new ViewModelProvider(this).get(FraudBusterReportViewModel.class);
        setContentView(R.layout.detail_report_fraud_buster_activity);
        recyclerView = findViewById(R.id.recycler_view);
        // Inflated with no parent because addHeader later makes it the first list row; all header
        // views are found inside it.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_mlp_list_header, null);
        alertLayout = headerView.findViewById(R.id.alert_layout);
        alertContent = headerView.findViewById(R.id.alert_content);
        reportTitle = headerView.findViewById(R.id.report_title);
        barChart = headerView.findViewById(R.id.mChart);
        reportBody = headerView.findViewById(R.id.report_body);

        bottomPopup = new BottomReportPopup(this, recyclerView, "report_bottom_fraud_buster");

        Intent intent = getIntent();
        // The value 3 selects 7 days and is kept when there is no intent or extra; 2 selects 14
        // and 1 selects 30.
        viewModel.timeFrameType = 3;
        if (intent != null) {
            viewModel.timeFrameType = intent.getIntExtra("time_frame_type", 3);
        }
        ReportDataManager dataManager = ReportDataManager.INSTANCE;
        int timeFrameType = viewModel.timeFrameType;
        int[] dailyCounts;
        // The last 30, 14 or 7 days out of the stored 30-day history
        synchronized (dataManager) {
            // Both getSmsCountsA reads happen under the manager's monitor, so code synchronized on
            // the same instance cannot change them in between. The ranges yield 30, 14 or 7 values
            // to match the bar loop.
            if (timeFrameType == 1) {
                dailyCounts = ReportUIDataContainer.sumIntRange(0, 30, dataManager.getStandardData().getSmsCountsA(),
                        dataManager.getAlternateData().getSmsCountsA());
            } else if (timeFrameType == 2) {
                dailyCounts = ReportUIDataContainer.sumIntRange(16, 30, dataManager.getStandardData().getSmsCountsA(),
                        dataManager.getAlternateData().getSmsCountsA());
            } else {
                dailyCounts = ReportUIDataContainer.sumIntRange(23, 30, dataManager.getStandardData().getSmsCountsA(),
                        dataManager.getAlternateData().getSmsCountsA());
            }
        }
        viewModel.dailyCounts = dailyCounts;
        // Each positive slot of alertCounts later becomes a chart highlight at that day index.
        viewModel.alertCounts = dataManager.getRangeE(viewModel.timeFrameType);
        // The totals are zeroed before summing because a retained ViewModel may carry old sums.
        // Example: dailyCounts {1, 0, 2} gives dailyTotal 3.
        viewModel.dailyTotal = 0;
        for (int count : viewModel.dailyCounts) {
            viewModel.dailyTotal += count;
        }
        viewModel.alertTotal = 0;
        for (int count : viewModel.alertCounts) {
            viewModel.alertTotal += count;
        }

        ArrayList<BarEntry> arrayList = new ArrayList();
        int period = 7;
        // Chooses 7, 14 or 30 bars. dailyCounts must reach at least that length or the loop below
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
            // Bar i holds day i's count as a one-element value array.
            BarEntry barEntry = new BarEntry(new float[]{viewModel.dailyCounts[i]}, i);
            arrayList.add(barEntry);
        }
        if (viewModel.highlights == null) {
            viewModel.highlights = new ArrayList();
        }
        // Cleared so a retained ViewModel does not accumulate entries; alertCounts {3, 0, 1} adds
        // highlights at indexes 0 and 2.
        viewModel.highlights.clear();
        for (int i = 0; i < viewModel.alertCounts.length; i++) {
            int val = viewModel.alertCounts[i];
            if (val > 0) {
                viewModel.highlights.add(new Highlight(i, val, 0));
            }
        }
        barDataSet = new BarDataSet("Report", arrayList);
        // Only a total of exactly 1 uses the singular title; 0 shares the plural wording with
        // larger totals.
        if (viewModel.dailyTotal == 1) {
            reportTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.zp_guardian_fb_mlp_title_1), String.valueOf(viewModel.dailyTotal))));
        } else {
            reportTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.zp_guardian_fb_mlp_title_many), String.valueOf(viewModel.dailyTotal))));
        }

        // The list body comes from a TrackedMenuAdapter given this activity; this screen loads no
        // record list from the data manager.
        TrackedMenuAdapter headerAdapter =  new TrackedMenuAdapter(this);
        adapter = new CompositeAdapter(headerAdapter);
        adapter.addHeader(headerView);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        int dataSetCount = 7;
        // Same mapping and default as period, so dataSetCount and the built bar count never
        // differ.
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
        barData.barCount = 8;
        barChart.setData(barData);
        // Highlights need both a nonzero daily total and at least one positive alert slot;
        // otherwise the chart is drawn plain.
        if (viewModel.dailyTotal != 0 && viewModel.highlights != null && !viewModel.highlights.isEmpty()) {
            Highlight[] highlights = new Highlight[viewModel.highlights.size()];
            for (int i = 0; i < viewModel.highlights.size();i++) {
                highlights[i] = (Highlight) viewModel.highlights.get(i);
            }
            barChart.highlightValues(highlights);
        }

        // Bars animate upward over 1000 ms, easing out.
        barChart.animateY(1000, Easing.EaseOutQuad);
        // Alerts decide first. alertTotal 1 gives the singular alert body and 4 gives the plural;
        // only when alertTotal is 0 is dailyTotal used, with the same singular-for-1 rule.
        if (viewModel.alertTotal > 0) {
            if (viewModel.alertTotal == 1) {
                reportBody.setText(Html.fromHtml(
                        String.format(getResources().getString(R.string.zp_guardian_fb_mlp_body_1), StringUtils2.concat(new StringBuilder(), viewModel.alertTotal, ""))));
            } else {
                reportBody.setText(Html.fromHtml(
                        String.format(getResources().getString(R.string.zp_guardian_fb_mlp_body_many), StringUtils2.concat(new StringBuilder(), viewModel.alertTotal, ""))));
            }
        } else
        if (viewModel.dailyTotal == 1) {
            reportBody.setText(Html.fromHtml(
                    String.format(getResources().getString(R.string.zp_guardian_fb_mlp_body_0_1), StringUtils2.concat(new StringBuilder(), viewModel.dailyTotal, ""))));
        } else {
            reportBody.setText(Html.fromHtml(
                    String.format(getResources().getString(R.string.zp_guardian_fb_mlp_body_0_many), StringUtils2.concat(new StringBuilder(), viewModel.dailyTotal, ""))));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The expired-license branch returns early, so it hides any service-off message and leaves
        // returningFromSettings for a later resume.
        if (LicenseUtils.isLicenseExpired(this)) {
            alertLayout.setVisibility(View.VISIBLE);
            alertContent.setText(R.string.nav_drawer_free_trial_expired);
            alertLayout.setOnClickListener(new DebouncedClickListener(new SymeNixAlertScanListener(this)));
            return;
        }

        if (returningFromSettings) {
            // The flag is reset before the check, so one return yields at most one toast.
            returningFromSettings = false;
            if (e_2.isSmsAndAccessibilityEnabled(this)) {
                ReportUtils.showReportToast(2, this);
            }
        }

        // The same e_2 check used for the toast decides the alert bar here: false shows the
        // service-off tip with a debounced listener, and true hides it.
        if (!e_2.isSmsAndAccessibilityEnabled(this)) {
            alertLayout.setVisibility(View.VISIBLE);
            alertContent.setText(
                    String.format(getResources().getString(R.string.nav_drawer_service_off_tip_title), getResources().getString(R.string.zp_fraud_buster_title)));
            alertLayout.setOnClickListener(new DebouncedClickListener(new SymeNixDialogListener(this)));
        } else {
            alertLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes each focus change to the popup so its shown state follows the window.
        if (bottomPopup != null) {
            bottomPopup.setPopupShown(hasFocus);
        }
    }
}
