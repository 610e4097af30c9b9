/*
 * Shows a report screen for one category page, chosen by the report_wtp_page_type extra (4, 5, 6
 * or 9, default 4). onCreate loads the ignored list, known set, category app lists and merged
 * per-app counts into the ReportState view model, plus the page's chart data, highlight counts and
 * items. It then adds an entry for each category app with no recorded data. From this it builds
 * the chart, total text, title and a WtpReportAdapter wrapped in a CompositeAdapter with the chart
 * header. onResume applies any change the adapter marked, reports the screen to FireBaseTracker
 * and calls refreshBanner, which can offer a one-time dialog of the page's apps. A broadcast
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.pelsavio.appreport.activity;

import androidx.lifecycle.ViewModelProvider;

import app.receiver.MultiActionReceiver;

import app.log.Logger2;
import app.log.DeviceUtil2;

import com.github.mikephil.charting.data.BarDataSet;

import app.report.listener.WtpAlertListener;
import app.report.listener.WtpActionListener;
import app.report.listener.ActivityMessageHandler;

import app.report.list.CompositeAdapter;
import app.report.list.WtpReportAdapter;

import app.report2.BottomReportPopup;
import app.report2.ChoiceDialog;

import app.ui.model.RankedEntry;
import app.ui.model.IconItem;

import viewmodel.ReportState;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import com.google.common.util.concurrent.f;
import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.appreport.custom.mpandroidchart.CustomBarChart;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import app.dispatch2.TaggedHolder;
import app.license.LicenseUtils;
import app.guide.listener.DebouncedClickListener;
import app.report.chart.CombinedBarData;
import com.github.mikephil.charting.highlight.Highlight;
import app.util.AppUtils;
import work.ActionConfig;
import report.ReportUtils;
import report2.ReportDataManager;
import report2.ReportUIDataContainer;
import category.CategorySelection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ReportDetailWtpActivity extends TrackedMenuActivity {
    public WtpReportAdapter listAdapter;
    public RecyclerView recyclerView;
    public CompositeAdapter recyclerAdapter;
    public LinearLayoutManager layoutManager;
    public CustomBarChart barChart;
    public BarDataSet chartDataSet;
    public TextView totalCountText;
    public RelativeLayout bannerLayout;
    public TextView bannerText;
    public ReportState viewModel;
    public View headerView;
    public static final int ZERO_VALUE = 0;
    /**
     * Holds the activity only through a WeakReference set in onCreate, so queued messages do not
     * keep a finished activity reachable; the same handler is given to the adapter.
     */
    public ActivityMessageHandler handler;
    public BottomReportPopup pageTracker;
    public boolean promotionShown = false;
    /**
     * Recomputed on each refreshBanner call that gets past the license check; the banner hides
     * only when this and premiumEnabled are both true.
     */
    public boolean accessibilityEnabled = false;
    public boolean premiumEnabled = false;
    public boolean vpnStateChecked = false;
    public ChoiceDialog firstDialog;
    /**
     * Created on first use by showDialog and reused afterwards.
     */
    public ChoiceDialog secondDialog;
    /**
     * Created on first use by showAppDialog and reused afterwards, keeping its first callback.
     */
    public ChoiceDialog thirdDialog;
    /**
     * Built with the field, registered in onCreate and unregistered in onDestroy; these two calls
     * must stay paired.
     */
    public final MultiActionReceiver vpnStateReceiver = new MultiActionReceiver(this, 17);
    public String alertKey;
    /**
     * Chosen from the page type in onCreate and passed to BottomReportPopup.
     */
    public String bottomKey;

    /**
     * Picks the header banner on each resume. The license alert comes first; otherwise a one-time
     * app dialog or toast may appear, and the banner is then hidden only when the accessibility
     * and premium conditions both hold, else it shows an action prompt.
     */
    public final void refreshBanner() {
        // The expired license is the only check for the alert. Its early return skips everything
        // below, so promotionShown stays set and accessibilityEnabled and premiumEnabled keep
        // their earlier values.
        if (LicenseUtils.isLicenseExpired(this)) {
            this.bannerLayout.setVisibility(0);
            this.bannerText.setText(2131888137);
            this.bannerLayout.setOnClickListener(new DebouncedClickListener(new WtpAlertListener(this)));
            return;
        }
        // promotionShown is cleared only when the accessibility service is on and, on Android 10
        // or later, Logger2.isReady is also true; otherwise the flag survives to a later call.
        if (this.promotionShown && TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.instance) && (!DeviceUtil2.isAndroid10OrLater() || Logger2.isReady(this))) {
            this.promotionShown = false;
            // For each category page, a dialog lists that category's apps if e_2.noneMatched holds for the
            // ignored list and the category list. Otherwise a toast keyed by the page type is
            // shown. Other page types do nothing.
            switch (this.viewModel.pageType) {
                case 4:
                    if (e_2.noneMatched(this.viewModel.ignoredList, this.viewModel.browserList)) {
                        showAppDialog(buildItems(this.viewModel.browserList));
                        break;
                    } else {
                        ReportUtils.showReportToast(4, this);
                        break;
                    }
                case 5:
                    if (e_2.noneMatched(this.viewModel.ignoredList, this.viewModel.emailList)) {
                        showAppDialog(buildItems(this.viewModel.emailList));
                        break;
                    } else {
                        ReportUtils.showReportToast(5, this);
                        break;
                    }
                case 6:
                    if (e_2.noneMatched(this.viewModel.ignoredList, this.viewModel.socialList)) {
                        showAppDialog(buildItems(this.viewModel.socialList));
                        break;
                    } else {
                        ReportUtils.showReportToast(6, this);
                        break;
                    }
                case 9:
                    if (e_2.noneMatched(this.viewModel.ignoredList, this.viewModel.otherList)) {
                        showAppDialog(buildItems(this.viewModel.otherList));
                        break;
                    } else {
                        ReportUtils.showReportToast(9, this);
                        break;
                    }
            }
        }
        // Same condition as above, evaluated again and stored for later reads.
        this.accessibilityEnabled = TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.instance) && (!DeviceUtil2.isAndroid10OrLater() || Logger2.isReady(this));
        boolean premiumEnabled = CategorySelection.isPremiumEnabled();
        this.premiumEnabled = premiumEnabled;
        // For example, accessibility on with premium off keeps the banner visible with the action
        // prompt.
        if (this.accessibilityEnabled && premiumEnabled) {
            this.bannerLayout.setVisibility(8);
            return;
        }
        this.bannerLayout.setVisibility(0);
        this.bannerText.setText(2131888156);
        // The listener is replaced on every call and debounced.
        this.bannerLayout.setOnClickListener(new DebouncedClickListener(new WtpActionListener(this)));
    }

    /**
     * Returns an IconItem for each package, in input order, for which f.isAllowedApp returns false
     * against the ignored list. Each item has -1 as its first argument and a label and icon looked
     * up per package. An empty input gives an empty list, which showAppDialog ignores.
     */
    public final ArrayList buildItems(ArrayList list) {
        ArrayList items = new ArrayList<>();
        for (String packageName : (ArrayList<String>) list) {
            if (!f.isAllowedApp(packageName, this.viewModel.ignoredList)) {
                items.add(new IconItem(-1, app.util.AppUtils.getAppLabel(packageName), packageName, app.util.AppUtils.getAppIcon(packageName)));
            }
        }
        return items;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.viewModel = (ReportState) new ViewModelProvider(this).get(ReportState.class);
        setContentView(2131558475);
        this.recyclerView = (RecyclerView) findViewById(2131363410);
        this.headerView = LayoutInflater.from(this).inflate(2131558941, null);
        this.bannerLayout = (RelativeLayout) this.headerView.findViewById(2131363331);
        this.bannerText = (TextView) this.headerView.findViewById(2131361891);
        this.totalCountText = (TextView) this.headerView.findViewById(2131364274);
        this.barChart = (CustomBarChart) this.headerView.findViewById(2131361953);
        ActivityMessageHandler messageHandler = new ActivityMessageHandler(0);
        // The weak reference is set before the handler reaches the adapter below.
        messageHandler.activityRef = new WeakReference<>(this);
        this.handler = messageHandler;
        Intent intent = getIntent();
        // barCount starts at 4 and keeps that value only for page type 6; page 4 and unknown types
        // set 6, page 5 sets 5 and page 9 sets 1.
        int barCount = 4;
        if (intent != null) {
            // Defaults to 4 when the extra is missing; with no Intent, the view model's page type
            // is left as it was.
            this.viewModel.pageType = intent.getIntExtra("report_wtp_page_type", 4);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_TMVPN_STATE_CHANGE");
        int receiverFlags = AppUtils.receiverFlags;
        // Listens for ACTION_TMVPN_STATE_CHANGE broadcasts; onDestroy unregisters the same
        // receiver object.
        Logger2.registerReceiver(this, this.vpnStateReceiver, intentFilter);
        ReportState reportState = this.viewModel;
        Intent timeFrameIntent = getIntent();
        // Defaults to 3 with no Intent or no extra; 3 maps to 7 bars below, 2 to 14 and 1 to 30.
        reportState.timeFrame = 3;
        if (timeFrameIntent != null) {
            reportState.timeFrame = timeFrameIntent.getIntExtra("time_frame_type", 3);
        }
        ReportDataManager reportDataManager = ReportDataManager.INSTANCE;
        // The ignored list is shared by buildItems, by every added RankedEntry and by
        // refreshBanner's noneMatched checks.
        reportState.ignoredList = reportDataManager.getIgnoredList();
        reportState.knownSet = reportDataManager.getKnownSet();
        reportState.browserList = reportDataManager.getBrowserList();
        reportState.emailList = reportDataManager.getEmailList();
        reportState.socialList = reportDataManager.getSocialList();
        reportState.otherList = reportDataManager.getOtherList();
        int timeFrame = reportState.timeFrame;
        HashMap mergedCounts;
        // The two count maps for the chosen frame are merged under the manager's monitor: frame 1
        // uses countsFrame1, frame 2 uses countsFrame2, and any other value uses countsFrame3.
        synchronized (reportDataManager) {
            if (timeFrame == 1) {
                mergedCounts = ReportUIDataContainer.mergeCountMaps(ReportDataManager.standardData.countsFrame1, ReportDataManager.alternateData.countsFrame1);
            } else if (timeFrame == 2) {
                mergedCounts = ReportUIDataContainer.mergeCountMaps(ReportDataManager.standardData.countsFrame2, ReportDataManager.alternateData.countsFrame2);
            } else {
                mergedCounts = ReportUIDataContainer.mergeCountMaps(ReportDataManager.standardData.countsFrame3, ReportDataManager.alternateData.countsFrame3);
            }
        }
        reportState.mergedCounts = mergedCounts;
        reportState.recordedMap = reportDataManager.getRecordedMap(reportState.timeFrame);
        // Apps of the page's category without recorded data get an entry from the merged counts
        switch (reportState.pageType) {
            case 4:
                reportState.chartData = reportDataManager.getBrowserChartData(reportState.timeFrame);
                reportState.counts = reportDataManager.getBrowserHighlightCounts(reportState.timeFrame);
                reportState.items = reportDataManager.getBrowserItems(reportState.timeFrame);
                // Example: with browserList [a, b], a present in recordedMap and mergedCounts {b:
                // 3}, only b is appended, with count 3. If b were absent from mergedCounts or
                // mapped to null, its count would be 0. Each new entry gets a fresh empty list and
                // the ignored list.
                for (String packageName : (ArrayList<String>) reportState.browserList) {
                    if (!reportState.recordedMap.containsKey(packageName)) {
                        int count;
                        Integer value;
                        if (reportState.mergedCounts.containsKey(packageName) && (value = (Integer) reportState.mergedCounts.get(packageName)) != null) {
                            count = value;
                        } else {
                            count = 0;
                        }
                        Drawable icon = app.util.AppUtils.getAppIcon(packageName);
                        String label = app.util.AppUtils.getAppLabel(packageName);
                        reportState.items.add(new RankedEntry(icon, label, packageName, count, new ArrayList<>(), reportState.ignoredList));
                    }
                }
                break;
            case 5:
                reportState.chartData = reportDataManager.getEmailChartData(reportState.timeFrame);
                reportState.counts = reportDataManager.getEmailHighlightCounts(reportState.timeFrame);
                reportState.items = reportDataManager.getEmailItems(reportState.timeFrame);
                for (String packageName : (ArrayList<String>) reportState.emailList) {
                    if (!reportState.recordedMap.containsKey(packageName)) {
                        int count;
                        Integer value;
                        if (reportState.mergedCounts.containsKey(packageName) && (value = (Integer) reportState.mergedCounts.get(packageName)) != null) {
                            count = value;
                        } else {
                            count = 0;
                        }
                        Drawable icon = app.util.AppUtils.getAppIcon(packageName);
                        String label = app.util.AppUtils.getAppLabel(packageName);
                        reportState.items.add(new RankedEntry(icon, label, packageName, count, new ArrayList<>(), reportState.ignoredList));
                    }
                }
                break;
            case 6:
                reportState.chartData = reportDataManager.getSocialChartData(reportState.timeFrame);
                reportState.counts = reportDataManager.getSocialHighlightCounts(reportState.timeFrame);
                reportState.items = reportDataManager.getSocialItems(reportState.timeFrame);
                for (String packageName : (ArrayList<String>) reportState.socialList) {
                    if (!reportState.recordedMap.containsKey(packageName)) {
                        int count;
                        Integer value;
                        if (reportState.mergedCounts.containsKey(packageName) && (value = (Integer) reportState.mergedCounts.get(packageName)) != null) {
                            count = value;
                        } else {
                            count = 0;
                        }
                        Drawable icon = app.util.AppUtils.getAppIcon(packageName);
                        String label = app.util.AppUtils.getAppLabel(packageName);
                        reportState.items.add(new RankedEntry(icon, label, packageName, count, new ArrayList<>(), reportState.ignoredList));
                    }
                }
                break;
            default:
                // Only page type 9 is loaded here; any other unlisted type leaves chartData,
                // counts and items as they were.
                if (reportState.pageType == 9) {
                    reportState.chartData = reportDataManager.getOtherChartData(reportState.timeFrame);
                    reportState.counts = reportDataManager.getOtherHighlightCounts(reportState.timeFrame);
                    reportState.items = reportDataManager.getOtherItems(reportState.timeFrame);
                    for (String packageName : (ArrayList<String>) reportState.otherList) {
                        if (!reportState.recordedMap.containsKey(packageName)) {
                            int count;
                            Integer value;
                            if (reportState.mergedCounts.containsKey(packageName) && (value = (Integer) reportState.mergedCounts.get(packageName)) != null) {
                                count = value;
                            } else {
                                count = 0;
                            }
                            Drawable icon = app.util.AppUtils.getAppIcon(packageName);
                            String label = app.util.AppUtils.getAppLabel(packageName);
                            reportState.items.add(new RankedEntry(icon, label, packageName, count, new ArrayList<>(), reportState.ignoredList));
                        }
                    }
                }
                break;
        }
        reportState.total = 0;
        // Sums every element of chartData, not only the first size entries drawn as bars; [1,0,2]
        // gives 3.
        for (int dayCount : reportState.chartData) {
            reportState.total += dayCount;
        }
        int size;
        switch (reportState.timeFrame) {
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
            entries.add(new BarEntry(new float[]{reportState.chartData[day]}, day));
        }
        if (reportState.highlights == null) {
            reportState.highlights = new ArrayList<>();
        }
        reportState.highlights.clear();
        // As in the bar loop, only days with a positive count become highlights, each in data set
        // 0.
        for (int day = 0; day < reportState.counts.length; day++) {
            int count = reportState.counts[day];
            if (count > 0) {
                reportState.highlights.add(new Highlight(day, count, 0));
            }
        }
        this.chartDataSet = new BarDataSet("Report", entries);
        // The page type sets the title, both tracking keys and barCount; page 6 keeps the starting
        // barCount of 4.
        int titlePageType = this.viewModel.pageType;
        if (titlePageType != 4) {
            if (titlePageType == 5) {
                this.bottomKey = "report_bottom_email";
                this.alertKey = "report_alert_email";
                setTitle(2131888126);
                barCount = 5;
            } else if (titlePageType == 6) {
                this.bottomKey = "report_bottom_social";
                this.alertKey = "report_alert_social";
                setTitle(2131888171);
            } else if (titlePageType == 9) {
                this.bottomKey = "report_bottom_other";
                this.alertKey = "report_alert_other";
                setTitle(2131888183);
                barCount = 1;
            } else {
                barCount = 6;
            }
        } else {
            this.bottomKey = "report_bottom_browser";
            this.alertKey = "report_alert_browser";
            setTitle(2131888111);
            barCount = 6;
        }
        // Built only after bottomKey is chosen, because the key is passed in.
        this.pageTracker = new BottomReportPopup(this, this.recyclerView, this.bottomKey);
        int total = this.viewModel.total;
        // Exactly one selects the singular format string; zero and all other totals use the plural
        // one.
        if (total == 1) {
            this.totalCountText.setText(Html.fromHtml(String.format(getResources().getString(2131888110), String.valueOf(total))));
        } else {
            this.totalCountText.setText(Html.fromHtml(String.format(getResources().getString(2131888109), String.valueOf(total))));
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
        combinedBarData.barCount = barCount;
        this.barChart.setData(combinedBarData);
        ReportState chartState = this.viewModel;
        // Highlights are applied only when the total is nonzero and at least one day qualifies.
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
        this.barChart.animateY(1000, Easing.EaseOutQuad);
        ReportState adapterState = this.viewModel;
        int adapterPageType = adapterState.pageType;
        ActivityMessageHandler adapterHandler = this.handler;
        WtpReportAdapter newAdapter = new WtpReportAdapter();
        // A fresh adapter starts with hasChanged false. onResume later reads hasChanged, lastKey,
        // ignoredList, expandedIds, groups and activity from it.
        newAdapter.hasChanged = false;
        newAdapter.lastKey = "";
        newAdapter.pageType = adapterPageType;
        newAdapter.activity = this;
        newAdapter.state = adapterState;
        newAdapter.inflater = LayoutInflater.from(this);
        newAdapter.handler = adapterHandler;
        ReportDataManager dataManager = ReportDataManager.INSTANCE;
        newAdapter.ignoredList = dataManager.getIgnoredList();
        // prepare runs after the ignored list is read and before the known set is read into
        // expandedIds.
        dataManager.prepare();
        newAdapter.expandedIds = dataManager.getKnownSet();
        this.listAdapter = newAdapter;
        ReportState itemState = this.viewModel;
        // groups is a copy, so sorting it leaves viewModel.items in its built order; rebuildItems
        // runs after the sort so the rows follow the sorted groups.
        ArrayList groups = new ArrayList<>(itemState.items);
        newAdapter.groups = groups;
        newAdapter.countMap = itemState.mergedCounts;
        Collections.sort(groups);
        newAdapter.rebuildItems();
        this.recyclerAdapter = new CompositeAdapter(this.listAdapter);
        // The header holding the chart and banner sits above the adapter's rows.
        this.recyclerAdapter.addHeader(this.headerView);
        this.layoutManager = new LinearLayoutManager(this);
        this.layoutManager.setOrientation(1);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.recyclerAdapter);
        this.recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        AppUtils.unregisterReceiver(this, this.vpnStateReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        WtpReportAdapter wtpReportAdapter = this.listAdapter;
        // A change the adapter recorded is applied once. The flag is cleared, and
        // f.updateVpnPreference gets lastKey and the ignored list. f.resetVpnState runs when
        // lastKey is not in expandedIds. The groups are then resorted before the adapter is
        // notified.
        if (wtpReportAdapter.hasChanged) {
            wtpReportAdapter.hasChanged = false;
            f.updateVpnPreference(wtpReportAdapter.lastKey, wtpReportAdapter.ignoredList);
            if (!wtpReportAdapter.expandedIds.contains(wtpReportAdapter.lastKey)) {
                f.resetVpnState(wtpReportAdapter.activity);
            }
            Collections.sort(wtpReportAdapter.groups);
            wtpReportAdapter.notifyDataSetChanged();
        }
        String str = "";
        // Unlisted page types are reported with an empty name.
        if (this.viewModel != null) {
            switch (this.viewModel.pageType) {
                case 4:
                    str = "ReportWtpBrowserActivity";
                    break;
                case 5:
                    str = "ReportWtpEmailActivity";
                    break;
                case 6:
                    str = "ReportWtpSocialActivity";
                    break;
                case 9:
                    str = "ReportWtpOtherActivity";
                    break;
            }
            FireBaseTracker.getInstance(this).trackActivityStart(this, str);
        }
        // Runs last, after the adapter update and the tracking call.
        refreshBanner();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BottomReportPopup bottomReportPopup = this.pageTracker;
        // Unlike the license-gated check on the other screen, the popup here follows focus
        // whenever it exists.
        if (bottomReportPopup != null) {
            bottomReportPopup.setPopupShown(hasFocus);
        }
    }

    /**
     * Static helper that takes the activity as an argument. It returns at once if the second
     * dialog is showing. Otherwise the dialog is created on first use with the mode and a
     * TaggedHolder callback built from the activity and 7, or reused with only its mode changed,
     * and is then shown.
     */
    public static void showDialog(ReportDetailWtpActivity reportDetailWtpActivity, int mode) {
        Dialog dialog = reportDetailWtpActivity.secondDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        ChoiceDialog choiceDialog = reportDetailWtpActivity.secondDialog;
        if (choiceDialog == null) {
            reportDetailWtpActivity.secondDialog = new ChoiceDialog(reportDetailWtpActivity, mode, null);
            reportDetailWtpActivity.secondDialog.callback = new TaggedHolder((Object) reportDetailWtpActivity, 7);
        } else {
            choiceDialog.setMode(mode);
        }
        reportDetailWtpActivity.secondDialog.showDialog();
    }

    /**
     * Does nothing if the third dialog is showing or the list is empty. The first call creates it
     * in mode 9 with the list and an ActionConfig callback; later calls set mode 9 again and
     * replace the items, keeping the original callback.
     */
    public final void showAppDialog(ArrayList list) {
        Dialog dialog = this.thirdDialog;
        if (dialog != null && dialog.isShowing() || list.isEmpty()) {
            return;
        }
        if (this.thirdDialog == null) {
            this.thirdDialog = new ChoiceDialog(this, 9, list);
            this.thirdDialog.callback = new ActionConfig(this);
        } else {
            this.thirdDialog.setMode(9);
            this.thirdDialog.setItems(list);
        }
        this.thirdDialog.showDialog();
    }
}
