/*
 * Shows one report screen. onCreate reads the time frame from the Intent and pulls daily counts,
 * highlight counts and the item list from the shared ReportDataManager into the ReportState view
 * model. From that state it builds a bar chart with highlighted days, a total text, and a list in
 * which each sorted item row is followed by its shortcut rows. All of this sits in a
 * CompositeAdapter whose header holds the chart and banner and whose footer may hold a promotion
 * card. onResume calls refreshBanner, so the banner is rebuilt on every return to the screen,
 * using header views that onCreate assigns first.
 */
package com.pelsavio.appreport.activity;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.data.BarDataSet;

import app.report.listener.WifiAlertListener;
import app.report.listener.WifiPermissionListener;
import app.report.listener.WifiPromotionListener;

import app.report.list.CompositeAdapter;
import app.report.list.WifiReportAdapter;

import app.report2.BottomReportPopup;
import app.report2.ChoiceDialog;

import app.ui.model.PriorityGroup;
import app.ui.model.PriorityItem;
import app.ui.model.ShortcutFlag;

import viewmodel.ReportState;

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
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import app.license.LicenseUtils;
import app.guide.listener.DebouncedClickListener;
import app.report.chart.CombinedBarData;
import com.github.mikephil.charting.highlight.Highlight;
import app.prefs.PrefsHolder;
import report.ReportUtils;
import report2.ReportDataManager;
import report2.ReportUIDataContainer;

import java.util.ArrayList;
import java.util.Collections;

public class ReportDetailWifiActivity extends TrackedMenuActivity {
    public WifiReportAdapter listAdapter;
    public RecyclerView recyclerView;
    public CompositeAdapter recyclerAdapter;
    public LinearLayoutManager layoutManager;
    public CustomBarChart barChart;
    public BarDataSet chartDataSet;
    public TextView totalCountText;
    public RelativeLayout bannerLayout;
    public TextView bannerText;
    /**
     * Obtained from ViewModelProvider, so the same ReportState outlives configuration changes of
     * this activity, but onCreate still reloads all of its data each time.
     */
    public ReportState viewModel;
    public View headerView;
    public View pwpPromotionView;
    public static final int ZERO_VALUE = 0;
    /**
     * Stays null until onCreate creates it, which onWindowFocusChanged checks for.
     */
    public BottomReportPopup pageTracker;
    /**
     * Within this class only refreshBanner changes it, resetting it to false when it reads it.
     */
    public boolean promotionShown = false;
    public ChoiceDialog firstDialog;
    public ChoiceDialog secondDialog;

    /**
     * Sets the header banner and runs on every resume, so it follows license and permission
     * changes made while the screen was away. The outcomes are checked in order: the
     * expired-license alert when the premium MUI test is on, then a prompt while e_2.isWifiCheckerEnabled is false,
     * otherwise the banner is hidden.
     */
    public final void refreshBanner() {
        // Both conditions must hold for the alert; if either is false, control falls through. The
        // early return also skips the toast, so promotionShown stays set until a later call made
        // while the license is valid.
        if (LicenseUtils.isLicenseExpired(this) && ABTest.isWiFiCheckerPremiumMUI()) {
            // 0 is View.VISIBLE. The click listener is replaced on every call, so a banner click
            // acts on the current state.
            this.bannerLayout.setVisibility(0);
            this.bannerText.setText(2131888137);
            this.bannerLayout.setOnClickListener(new WifiAlertListener(this));
            return;
        }
        // promotionShown is consumed here, so the toast appears at most once each time the flag is
        // set, and only if e_2.isWifiCheckerEnabled now returns true.
        if (this.promotionShown) {
            this.promotionShown = false;
            if (e_2.isWifiCheckerEnabled(this)) {
                ReportUtils.showReportToast(8, this);
            }
        }
        if (!e_2.isWifiCheckerEnabled(this)) {
            this.bannerLayout.setVisibility(0);
            this.bannerText.setText(String.format(getResources().getString(2131888105), getResources().getString(2131888761)));
            // The permission listener is wrapped in DebouncedClickListener, while the license
            // alert above is not.
            this.bannerLayout.setOnClickListener(new DebouncedClickListener(new WifiPermissionListener(this)));
            return;
        }
        // 8 is View.GONE, so the banner also gives up its space in the header.
        this.bannerLayout.setVisibility(8);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.viewModel = (ReportState) new ViewModelProvider(this).get(ReportState.class);
        setContentView(2131558475);
        this.recyclerView = (RecyclerView) findViewById(2131363410);
        // Inflated with no parent so it can be passed to addHeader below; the banner, total text
        // and chart are looked up in this header, not in the activity layout.
        this.headerView = LayoutInflater.from(this).inflate(2131558941, null);
        this.bannerLayout = (RelativeLayout) this.headerView.findViewById(2131363331);
        this.bannerText = (TextView) this.headerView.findViewById(2131361891);
        this.totalCountText = (TextView) this.headerView.findViewById(2131364274);
        this.barChart = (CustomBarChart) this.headerView.findViewById(2131361953);
        // Keyed by a fixed string; onWindowFocusChanged later switches its popup.
        this.pageTracker = new BottomReportPopup(this, this.recyclerView, "report_bottom_wifi_checker");
        ReportState wifiReportState = this.viewModel;
        Intent intent = getIntent();
        // Defaults to 3 both with no Intent and with no extra; below, 3 maps to 7 bars, 2 to 14
        // and 1 to 30.
        wifiReportState.timeFrame = 3;
        if (intent != null) {
            wifiReportState.timeFrame = intent.getIntExtra("time_frame_type", 3);
        }
        ReportDataManager reportDataManager = ReportDataManager.INSTANCE;
        int timeFrame = wifiReportState.timeFrame;
        int[] chartData;
        // Both data sets are read under the ReportDataManager monitor, so code synchronized on the
        // same instance cannot change them during the sum.
        synchronized (reportDataManager) {
            // First day taken from the 30 days of data for the selected time frame
            int start = timeFrame == 1 ? 0 : timeFrame == 2 ? 16 : 23;
            // start is 30 minus the bar count chosen below (30-0=30, 30-16=14, 30-23=7), so the
            // range start to 30 spans as many days as bars are drawn.
            chartData = ReportUIDataContainer.sumIntRange(start, 30, reportDataManager.getStandardData().getWifiCountsA(), reportDataManager.getAlternateData().getWifiCountsA());
        }
        wifiReportState.chartData = chartData;
        wifiReportState.counts = reportDataManager.getRangeL(wifiReportState.timeFrame);
        ArrayList items = reportDataManager.getListM(wifiReportState.timeFrame);
        wifiReportState.items = items;
        // The total sums each item's rank, not chartData: ranks 2 and 3 give 5, and an empty list
        // gives 0, which later suppresses highlights.
        wifiReportState.total = 0;
        for (PriorityItem priorityItem : (ArrayList<PriorityItem>) items) {
            wifiReportState.total += priorityItem.rank;
        }
        int size;
        switch (wifiReportState.timeFrame) {
            case 1:
                size = 30;
                break;
            case 2:
                size = 14;
                break;
            default:
                size = 7;
                break;
        }
        ArrayList entries = new ArrayList<>();
        for (int day = 0; day < size; day++) {
            // Each bar's x is its day index from 0 to size-1, and its single stacked value is that
            // day's chart value.
            entries.add(new BarEntry(new float[]{wifiReportState.chartData[day]}, day));
        }
        if (wifiReportState.highlights == null) {
            wifiReportState.highlights = new ArrayList<>();
        }
        // The list lives on the retained view model and is cleared before refilling, so a
        // recreated activity does not stack duplicate highlights.
        wifiReportState.highlights.clear();
        // Only days with a positive count are highlighted: counts [0,3,0,1] give highlights at
        // x=1, y=3 and at x=3, y=1, both in data set 0.
        for (int day = 0; day < wifiReportState.counts.length; day++) {
            int count = wifiReportState.counts[day];
            if (count > 0) {
                wifiReportState.highlights.add(new Highlight(day, count, 0));
            }
        }
        this.chartDataSet = new BarDataSet("Report", entries);
        int total = this.viewModel.total;
        // Exactly one selects the singular format string; every other total, zero included, uses
        // the plural one, and both are parsed as HTML.
        if (total == 1) {
            this.totalCountText.setText(Html.fromHtml(String.format(getResources().getString(2131888177), String.valueOf(total))));
        } else {
            this.totalCountText.setText(Html.fromHtml(String.format(getResources().getString(2131888176), String.valueOf(total))));
        }
        int dataSetCount;
        switch (this.viewModel.timeFrame) {
            case 1:
                dataSetCount = 30;
                break;
            case 2:
                dataSetCount = 14;
                break;
            default:
                dataSetCount = 7;
                break;
        }
        CombinedBarData combinedBarData = new CombinedBarData(new BarDataSet[]{this.chartDataSet});
        combinedBarData.dataSetCount = dataSetCount;
        combinedBarData.barCount = 2;
        this.barChart.setData(combinedBarData);
        ReportState chartState = this.viewModel;
        // Highlights are applied only when the total is nonzero and at least one day qualifies;
        // the list is copied into an array for highlightValues.
        if (chartState.total != 0) {
            ArrayList highlights = chartState.highlights;
            if (highlights != null && !highlights.isEmpty()) {
                Highlight[] chartHighlights = new Highlight[highlights.size()];
                for (int index = 0; index < highlights.size(); index++) {
                    chartHighlights[index] = (Highlight) highlights.get(index);
                }
                this.barChart.highlightValues(chartHighlights);
            }
        }
        // Bars grow upward over 1000 ms.
        this.barChart.animateY(1000, Easing.EaseOutQuad);
        ReportState adapterState = this.viewModel;
        // The adapter is configured by assigning its fields, and its state points at the shared
        // view model.
        WifiReportAdapter newAdapter = new WifiReportAdapter();
        newAdapter.activity = this;
        newAdapter.state = adapterState;
        newAdapter.inflater = LayoutInflater.from(this);
        this.listAdapter = newAdapter;
        this.recyclerAdapter = new CompositeAdapter(newAdapter);
        this.recyclerAdapter.addHeader(this.headerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.layoutManager = linearLayoutManager;
        // 1 is LinearLayoutManager.VERTICAL.
        linearLayoutManager.setOrientation(1);
        this.recyclerView.setAdapter(this.recyclerAdapter);
        this.recyclerView.setLayoutManager(this.layoutManager);
        WifiReportAdapter wifiReportAdapter = this.listAdapter;
        // Sorting a copy leaves viewModel.items in load order; the natural order of PriorityItem
        // decides the list order.
        wifiReportAdapter.sourceItems = new ArrayList(this.viewModel.items);
        Collections.sort(wifiReportAdapter.sourceItems);
        ArrayList sourceItems = wifiReportAdapter.sourceItems;
        // Each item becomes a type-0 row followed by one type-1 row per shortcut. Item A with two
        // shortcuts and item B with none give A, A's first shortcut, A's second shortcut, then B.
        // An empty source list leaves the adapter's items null, not empty.
        ArrayList rows = new ArrayList<>();
        if (sourceItems != null && !sourceItems.isEmpty()) {
            for (int index = 0; index < sourceItems.size(); index++) {
                PriorityItem priorityItem = (PriorityItem) sourceItems.get(index);
                rows.add(new PriorityGroup(0, priorityItem, null));
                ArrayList shortcuts = priorityItem.shortcuts;
                if (!shortcuts.isEmpty()) {
                    for (int entryIndex = 0; entryIndex < shortcuts.size(); entryIndex++) {
                        ShortcutFlag priorityEntry = (ShortcutFlag) shortcuts.get(entryIndex);
                        rows.add(new PriorityGroup(1, null, priorityEntry));
                    }
                }
            }
        } else {
            rows = null;
        }
        wifiReportAdapter.items = rows;
        // The footer needs all four: the preference (true when unset), the tracker flag,
        // PrefsHolder.isPromotionAllowed, and TrackerUtils.isAppInstalled returning false.
        if (PrefsHolder.prefs.getBoolean("wifi_report_detail_pwp_promotion", true) && TrackerUtils.isPwpPromotionEnabled() && PrefsHolder.isPromotionAllowed() && !TrackerUtils.isAppInstalled(this)) {
            this.pwpPromotionView = LayoutInflater.from(this).inflate(2131558950, null);
            ((TextView) this.pwpPromotionView.findViewById(2131364166)).setText(2131888716);
            ((ImageView) this.pwpPromotionView.findViewById(2131362775)).setImageResource(2131231453);
            // Both listeners share one class and differ only in the 0 or 1 argument.
            this.pwpPromotionView.findViewById(2131362773).setOnClickListener(new WifiPromotionListener(this, 0));
            this.pwpPromotionView.findViewById(2131362034).setOnClickListener(new WifiPromotionListener(this, 1));
            this.recyclerAdapter.addFooter(this.pwpPromotionView);
            // The showing is reported under this activity's simple class name.
            FireBaseTracker.getInstance(this).trackShowPWPPromotion(getClass().getSimpleName());
        }
        // One refresh after the header, rows and footer are all in place.
        this.recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onCreate on first start, so the header views it uses are already assigned.
        refreshBanner();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BottomReportPopup bottomReportPopup = this.pageTracker;
        // The popup follows window focus only under the same two conditions as the license alert
        // in refreshBanner; otherwise focus changes leave it alone.
        if (bottomReportPopup != null && LicenseUtils.isLicenseExpired(this) && ABTest.isWiFiCheckerPremiumMUI()) {
            bottomReportPopup.setPopupShown(hasFocus);
        }
    }
}
