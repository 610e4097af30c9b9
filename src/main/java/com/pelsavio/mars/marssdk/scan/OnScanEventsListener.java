package com.pelsavio.mars.marssdk.scan;

/**
 * Receives the events of a running ScanEngine: pattern updates, scan reports and finished
 * p-tasks.
 */
public interface OnScanEventsListener {
    void onPatternUpdated(String version);

    void onReportResult(ScanResult result);

    /** Called when a p-task ends; listeners that do not run p-tasks need not handle it. */
    default void onPTaskDone(PTaskResult result) {
    }
}
