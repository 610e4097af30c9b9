/*
 * Builds the notification detail report. onCreate reads the time frame from the launching intent
 * and loads daily counts, alert counts and a record list from ReportDataManager.INSTANCE into the
 * NotificationReportViewModel. It shows them as a bar chart, a title and body text inside a header
 * view, with the records listed below. The header is not part of the activity layout: it is
 * inflated on its own and given to a CompositeAdapter, so it scrolls as the first row of the
 * RecyclerView. Each time the screen resumes, onResume decides whether the header's alert bar
 * shows a license-expired message, a service-off message or nothing.
 */
package com.pelsavio.appreport.activity;

import com.pelsavio.tmmspersonal.R;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.data.BarDataSet;

import app.guide.listener.DebouncedClickListener;
import app.license.LicenseUtils;
import app.report.chart.CombinedBarData;
import app.report.list.CompositeAdapter;
import app.report.list.ReportListAdapter;
import app.report.listener.NotificationDialogListener;
import app.report.listener.NotificationScanListener;
import app.report2.BottomReportPopup;
import app.report2.ChoiceDialog;

import viewmodel.NotificationReportViewModel;

import com.github.mikephil.charting.highlight.Highlight;

import strings.StringUtils2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class ReportDetailNotificationActivity extends TrackedMenuActivity {
    public NotificationReportViewModel viewModel;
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
     * Read and cleared in onResume; while it is true, the next resume with a valid license shows a
     * report toast if e_2.isSmsAndAccessibilityEnabled returns true.
     */
    public boolean returningFromSettings = false;
    /**
     * Created in onCreate for the RecyclerView; onWindowFocusChanged checks it for null before
     * using it.
     */
    public BottomReportPopup bottomPopup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider can return an instance that outlived an earlier activity, so every
        // field used below is overwritten or reset rather than trusted.
        viewModel = (NotificationReportViewModel) new ViewModelProvider(this).get(NotificationReportViewModel.class);
        setContentView(R.layout.detail_report_fraud_buster_activity);
        recyclerView = findViewById(R.id.recycler_view);
        // Inflated with no parent because CompositeAdapter.addHeader later places it as the list's
        // first row; the chart, title, body and alert views are all looked up inside it, not in
        // the activity layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_mlp_list_header, null);

        ((TextView) headerView.findViewById(2131364204)).setText(R.string.tutorials_notification_blocker_start);

        RelativeLayout loLayout = headerView.findViewById(R.id.result_layout);
        loLayout.setBackground(getDrawable(R.drawable.detail_report_body_notification));

        ImageView loImageView = headerView.findViewById(R.id.scanning_image);
        loImageView.setImageDrawable(getDrawable(R.drawable.ic_launcher_notification));

        alertLayout = headerView.findViewById(R.id.alert_layout);
        alertContent = headerView.findViewById(R.id.alert_content);
        reportTitle = headerView.findViewById(R.id.report_title);
        barChart = headerView.findViewById(R.id.mChart);
        reportBody = headerView.findViewById(R.id.report_body);

        bottomPopup = new BottomReportPopup(this, recyclerView, "report_bottom_notification");

        Intent intent = getIntent();
        // The default of 3 is used when there is no intent or the extra is missing. Type 3 maps to
        // 7 days below, 2 to 14 and 1 to 30, and any other value takes the 7-day branches.
        viewModel.timeFrameType = 3;
        if (intent != null) {
            viewModel.timeFrameType = intent.getIntExtra("time_frame_type", 3);
        }
        ReportDataManager dataManager = ReportDataManager.INSTANCE;
        int timeFrameType = viewModel.timeFrameType;
        int[] dailyCounts;
        // The last 30, 14 or 7 days out of the stored 30-day history
        synchronized (dataManager) {
            // Holding the manager's monitor means code that also synchronizes on
            // ReportDataManager.INSTANCE cannot change the standard or alternate arrays between
            // the two reads. The index ranges cover 30 values (0 to 30), 14 (16 to 30) or 7 (23 to
            // 30), matching the bar counts read later.
            if (timeFrameType == 1) {
                dailyCounts = ReportUIDataContainer.sumIntRange(0, 30, dataManager.getStandardData().getWtpCountsB(),
                        dataManager.getAlternateData().getWtpCountsB());
            } else if (timeFrameType == 2) {
                dailyCounts = ReportUIDataContainer.sumIntRange(16, 30, dataManager.getStandardData().getWtpCountsB(),
                        dataManager.getAlternateData().getWtpCountsB());
            } else {
                dailyCounts = ReportUIDataContainer.sumIntRange(23, 30, dataManager.getStandardData().getWtpCountsB(),
                        dataManager.getAlternateData().getWtpCountsB());
            }
        }
        viewModel.dailyCounts = dailyCounts;
        // Alert counts and records use the same time frame; each alertCounts slot is a day index
        // that may become a chart highlight.
        viewModel.alertCounts = dataManager.getRangeG(viewModel.timeFrameType);
        viewModel.records = dataManager.getListH(viewModel.timeFrameType);
        // Both totals are reset to 0 before summing, because a retained ViewModel could still hold
        // totals from an earlier onCreate. dailyTotal chooses the title wording and gates the
        // highlights, and alertTotal chooses the body text.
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
        // This gives the number of bars: 7, 14 or 30. dailyCounts must hold at least that many
        // values, or the loop throws ArrayIndexOutOfBoundsException.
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
            // Each bar holds a one-element value array at x index i, so day i of the range becomes
            // bar i.
            BarEntry barEntry = new BarEntry(new float[]{viewModel.dailyCounts[i]}, i);
            arrayList.add(barEntry);
        }
        if (viewModel.highlights == null) {
            viewModel.highlights = new ArrayList();
        }
        // The list is cleared before it is refilled, so a retained ViewModel does not pile up
        // highlights. Example: alertCounts {0, 2, 0, 1} adds highlights at indexes 1 and 3,
        // carrying values 2 and 1.
        viewModel.highlights.clear();
        for (int i = 0; i < viewModel.alertCounts.length; i++) {
            int val = viewModel.alertCounts[i];
            if (val > 0) {
                viewModel.highlights.add(new Highlight(i, val, 0));
            }
        }
        barDataSet = new BarDataSet("Report", arrayList);
        // Exactly 1 picks the singular string, and 0 or more than 1 picks the plural.
        // Html.fromHtml lets markup in the resource string render.
        if (viewModel.dailyTotal == 1) {
            reportTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.zp_guardian_nb_mlp_title_1), String.valueOf(viewModel.dailyTotal))));
        } else {
            reportTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.zp_guardian_nb_mlp_title_many), String.valueOf(viewModel.dailyTotal))));
        }

        ReportListAdapter listAdapter = new ReportListAdapter(0);
        listAdapter.host = this;
        listAdapter.extra = LayoutInflater.from(this);
        // The adapter gets its own ArrayList copy, so later changes to the viewModel.records list
        // itself do not alter the rows shown.
        listAdapter.items = new ArrayList(viewModel.records);

        adapter = new CompositeAdapter(listAdapter);
        // The wrapping adapter puts headerView ahead of listAdapter's rows.
        adapter.addHeader(headerView);

        layoutManager = new LinearLayoutManager(this);
        // 1 is the vertical orientation constant.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        int dataSetCount = 7;
        // This uses the same mapping as period above, with the same default, so dataSetCount
        // equals the number of bar entries built for every time frame value.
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
        barData.barCount = 7;
        barChart.setData(barData);
        // Highlights are applied only when at least one daily count exists and at least one alert
        // slot is positive. With a zero total the chart is drawn plain, even if alerts exist.
        if (viewModel.dailyTotal != 0 && viewModel.highlights != null && !viewModel.highlights.isEmpty()) {
            Highlight[] highlights = new Highlight[viewModel.highlights.size()];
            for (int i = 0; i < viewModel.highlights.size();i++) {
                highlights[i] = (Highlight) viewModel.highlights.get(i);
            }
            barChart.highlightValues(highlights);
        }

        // The bars grow vertically over 1000 ms with an ease-out curve.
        barChart.animateY(1000, Easing.EaseOutQuad);
        // A positive alertTotal takes precedence and picks the alert body strings, singular for
        // exactly 1. Only when alertTotal is 0 does the body fall back to dailyTotal, so 0 alerts
        // and 5 daily counts give the plural daily body.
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
                    String.format(getResources().getString(R.string.zp_guardian_nb_mlp_body_0_1), StringUtils2.concat(new StringBuilder(), viewModel.dailyTotal, ""))));
        } else {
            reportBody.setText(Html.fromHtml(
                    String.format(getResources().getString(R.string.zp_guardian_nb_mlp_body_0_many), StringUtils2.concat(new StringBuilder(), viewModel.dailyTotal, ""))));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The license check runs first and returns early. An expired license therefore keeps its
        // message even when the service is off, and returningFromSettings stays set until a resume
        // with a valid license.
        if (LicenseUtils.isLicenseExpired(this)) {
            alertLayout.setVisibility(View.VISIBLE);
            alertContent.setText(R.string.nav_drawer_free_trial_expired);
            alertLayout.setOnClickListener(new DebouncedClickListener(new NotificationScanListener(this)));
            return;
        }

        if (returningFromSettings) {
            // The flag is cleared before the check, so each setting of the flag yields at most one
            // toast.
            returningFromSettings = false;
            if (e_2.isSmsAndAccessibilityEnabled(this)) {
                ReportUtils.showReportToast(3, this);
            }
        }

        // When e_2.isNotificationStatusOn returns false, the alert bar shows the service-off tip
        // formatted with this screen's title, and taps go through a debounced listener; otherwise
        // the bar is hidden.
        if (!e_2.isNotificationStatusOn(this)) {
            alertLayout.setVisibility(View.VISIBLE);
            alertContent.setText(
                    String.format(getResources().getString(R.string.nav_drawer_service_off_tip_title), getResources().getString(R.string.zp_guardian_nb_mlp_title)));
            alertLayout.setOnClickListener(new DebouncedClickListener(new NotificationDialogListener(this)));
        } else {
            alertLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes each focus change on, so the popup's shown state follows whether the window has
        // focus.
        if (bottomPopup != null) {
            bottomPopup.setPopupShown(hasFocus);
        }
    }
}
