/*
 * Background task that rebuilds the shared ScanSummaryStore.summaries map, one block per feature
 * that is both enabled and available. Feature 1 adds threat last-scan, fix and count summaries.
 * Feature 9 adds two safe-surf summaries from repository 2 and caches their values in
 * PreferenceHelper. Feature 10 counts EvriVo history scans from the last 30 days that reported any
 * result. Feature 4 adds social-privacy last-scan and fix summaries. ScanSummaryStore.loading
 * stays true while the work runs. Afterwards, if the activity is still running, a TaskRunnable is
 * posted on its handler after delayMillis.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.os.AsyncTask;

import com.pelsavio.socialprivacyscanner.util.SocialPrivacyKV;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import app.billing2.EvriVoDataLayer;
import app.billing2.RepositoryProvider;
import app.callbacks.TaskRunnable;
import app.feature.FeatureGate;
import app.log.AppGlobals;
import app.log.Logger2;
import app.evrivo.core.HistoryEntity;
import privacy.SocialPrivacyRepository;
import app.scan5.ScanResult2;
import summary.ScanSummaryStore;
import app.database.migration.UsageManager;
import app.task4.TaskExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SummaryRefreshTask extends AsyncTask {
    public final MainActivity activity;
    /**
     * Delay in milliseconds before the follow-up runnable is posted on the activity's main
     * handler.
     */
    public final int delayMillis;

    public SummaryRefreshTask(MainActivity activity, int delayMillis) {
        this.activity = activity;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object doInBackground(Object... objArr) {
        // loading is set before any query and cleared only at the very end, so an exception thrown
        // before then leaves it true.
        ScanSummaryStore.loading = true;
        MainActivity activity = this.activity;
        // Entries are written straight into the shared map and none are removed. A key from a
        // feature that is now off therefore keeps its earlier value.
        HashMap summaries = ScanSummaryStore.summaries;

        if (FeatureGate.isFeatureEnabled(1, activity) && FeatureGate.isFeatureAvailable(1, activity)) {
            UsageManager usageManager = UsageManager.getInstance(activity);

            ElapsedTime threatLastScanSummary = ElapsedTime.fromTimestampMap(usageManager.repository.queryAllUsage(), false);
            // A null summary is not stored here, so any older value under the same key stays.
            if (threatLastScanSummary != null) {
                summaries.put("threat_last_scan_summary", threatLastScanSummary);
            }
            long todayStart = UsageManager.truncateToDayUtc(System.currentTimeMillis());
            long lastYearStart = UsageManager.getStartOfLastYearSeconds();
            // Subtracting -86399 adds 86399, so a day start of 1000 gives an end bound of 87399.
            // Each query spans from the start of last year up to this bound.
            long plusOneDay = todayStart - -86399L;
            ElapsedTime threatFixSummary = ElapsedTime.fromTimestampMap(
               UsageManager.toMonthlyTotal(usageManager.repository.queryMonthlyUsage(lastYearStart, plusOneDay)), true);
            if (threatFixSummary != null) {
                summaries.put("threat_fix_summary", threatFixSummary);
            }
            long todayStart2 = UsageManager.truncateToDayUtc(System.currentTimeMillis());
            long lastYearStart2 = UsageManager.getStartOfLastYearSeconds();
            long plusOneDay2 = todayStart2 - -86399L;
            ElapsedTime threatCountSummary = ElapsedTime.fromTimestampMap(
                    UsageManager.toMonthlyTotal(usageManager.repository.queryHourlyUsage(lastYearStart2, plusOneDay2)), true);
            if (threatCountSummary != null) {
                summaries.put("threat_count_summary", threatCountSummary);
            }
        }

        if (FeatureGate.isFeatureEnabled(9, activity) && FeatureGate.isFeatureAvailable(9, activity)) {
            // Feature 9 uses its own UsageManager switched to repository 2, not the shared
            // instance from getInstance.
            UsageManager usageManager2 = new UsageManager(activity.getApplicationContext(), TaskExecutors.getInstance());

            usageManager2.selectRepository(2);

            long todayStart3 = UsageManager.truncateToDayUtc(System.currentTimeMillis());
            long lastYearStart3 = UsageManager.getStartOfLastYearSeconds();
            long plusOneDay3 = todayStart3 - -86399L;
            ElapsedTime concernSummary = ElapsedTime.fromTimestampMap(UsageManager.toMonthlyTotal(
                usageManager2.repository.queryDailyUsage(lastYearStart3, plusOneDay3)), true);

            // Unlike the feature 1 block, these summaries are stored even when null, so a null
            // result replaces the old entry; only the preference caches below are guarded.
            summaries.put("safe_surf_concern_summary", concernSummary);
            Logger2.debug("concernsSummary: " + concernSummary);
            if (concernSummary != null) {
                PreferenceHelper.getInstance(activity);
                // The count cache receives the summary's kind, and the time-frame cache receives
                // its display text.
                PreferenceHelper.setConcernsSummaryCountCache(concernSummary.kind);
                PreferenceHelper.getInstance(activity).setConcernsSummaryTimeFrameCache(concernSummary.getDisplayText(activity));
            }
            long todayStart4 = UsageManager.truncateToDayUtc(System.currentTimeMillis());
            long lastYearStart4 = UsageManager.getStartOfLastYearSeconds();
            long plusOneDay4 = todayStart4 - -86399L;
            ElapsedTime countSummary = ElapsedTime.fromTimestampMap(
                    UsageManager.toMonthlyTotal(usageManager2.repository.queryHourlyUsage(lastYearStart4, plusOneDay4)), true);
            summaries.put("safe_surf_count_summary", countSummary);
            Logger2.debug("countSummary: " + countSummary);
            if (countSummary != null) {
                PreferenceHelper.getInstance(activity).setCountSummaryCountCache(countSummary.kind);
                PreferenceHelper.getInstance(activity).setCountSummaryTimeFrameCache(countSummary.getDisplayText(activity));
            }
        }

        if (FeatureGate.isFeatureEnabled(10, activity) && FeatureGate.isFeatureAvailable(10, activity)) {
            HashMap labels = new HashMap<>();
            StringBuilder labelBuilder = new StringBuilder();
            EvriVoDataLayer.getInstance();
            // Every EvriVo history entry is converted first; the age filter is applied
            // afterwards.
            ArrayList allEvriVoHistory = (ArrayList) RepositoryProvider.getHistoryRepository(AppGlobals.appContext).getAll();
            ArrayList<ScanResult2> threatHistoryList = new ArrayList<>();
            Iterator iter1 = allEvriVoHistory.iterator();
            while (iter1.hasNext()) {
                ScanResult2 scanResult = EvriVoDataLayer.toHistoryEntry((HistoryEntity) iter1.next());
                threatHistoryList.add(scanResult);
            }
            // only scans from the last 30 days count
            long cutoffTime = System.currentTimeMillis() - 2592000000L;
            Iterator iter2 = threatHistoryList.iterator();
            while (iter2.hasNext()) {
                ScanResult2 scanResult2 = (ScanResult2) iter2.next();
                if (scanResult2.scanTimeMillis < cutoffTime) {
                    // Removing through the iterator lets the list be filtered while it is being
                    // walked.
                    iter2.remove();
                }
            }
            int issueScanCount = 0;
            for (int i = 0; i < threatHistoryList.size(); i++) {
                ScanResult2 scanResult3 = (ScanResult2) threatHistoryList.get(i);
                // A scan counts when any of its four counters is non-zero; for example, error 0,
                // skipped 0, threat 2 and safe 0 counts, while all zeros does not.
                if (!(scanResult3.errorCount == 0 && scanResult3.skippedCount == 0 && scanResult3.threatCount == 0 && scanResult3.safeCount == 0)) {
                    issueScanCount++;
                }
            }
            // The count is stored as a string under key "1", so three such scans give {"1": "3"};
            // appending "" does not change the text.
            labels.put(Integer.toString(1), labelBuilder.append(issueScanCount).append("").toString());
            ElapsedTime evriVoIssueSummary = ElapsedTime.fromTimestampMap(labels, true);
            // This summary is stored even when null.
            summaries.put("pay_guard_issue_summary", evriVoIssueSummary);
        }

        if (FeatureGate.isFeatureEnabled(4, activity) && FeatureGate.isFeatureAvailable(4, activity)) {
            UsageManager usageManager3 = new UsageManager(activity.getApplicationContext(), TaskExecutors.getInstance());

            usageManager3.selectRepository(3);

            ((SocialPrivacyRepository) usageManager3.repository).getClass();

            String lastFbPrivacyCount = SocialPrivacyKV.getLastFacebookPrivacyCount();
            long lastScanTime = SocialPrivacyKV.getLastScanTime();
            HashMap labels2 = new HashMap();
            // Each map has a single entry, with the stored privacy count as its key and the last
            // scan time as its string value. The Facebook and Twitter entries both use the same
            // getLastScanTime value.
            labels2.put(lastFbPrivacyCount, String.valueOf(lastScanTime));
            ElapsedTime fpsaLastScanSummary = ElapsedTime.fromTimestampMap(labels2, false);
            if (fpsaLastScanSummary != null) {
                summaries.put("fpsa_last_scan_summary", fpsaLastScanSummary);
            }

            String lastTwPrivacyCount = SocialPrivacyKV.getLastTwitterPrivacyCount();
            long lastTwScanTime = SocialPrivacyKV.getLastScanTime();
            HashMap labels3 = new HashMap();
            labels3.put(lastTwPrivacyCount, String.valueOf(lastTwScanTime));
            ElapsedTime twsaLastScanSummary = ElapsedTime.fromTimestampMap(labels3, false);
            if (twsaLastScanSummary != null) {
                summaries.put("twsa_last_scan_summary", twsaLastScanSummary);
            }
            long todayStart5 = UsageManager.truncateToDayUtc(System.currentTimeMillis());
            long lastYearStart5 = UsageManager.getStartOfLastYearSeconds();
            long plusOneDay5 = todayStart5 - -86399L;
            ElapsedTime fpsaFixSummary = ElapsedTime.fromTimestampMap(
                    UsageManager.toMonthlyTotal(usageManager3.repository.queryMonthlyUsage(lastYearStart5, plusOneDay5)), true);
            if (fpsaFixSummary != null) {
                summaries.put("fpsa_fix_summary", fpsaFixSummary);
            }
        }

        ScanSummaryStore.loading = false;
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        MainActivity activity = this.activity;
        // If the activity is no longer running, nothing is posted and super.onPostExecute is
        // skipped.
        if (activity.isRunning()) {
            activity.mainHandler.postDelayed(new TaskRunnable(this, 26), this.delayMillis);
            super.onPostExecute(obj);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
