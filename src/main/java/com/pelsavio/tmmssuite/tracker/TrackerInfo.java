package com.pelsavio.tmmssuite.tracker;

/**
 * Where the current Facebook privacy scan was started from (the "FBScanTriggerFrom" extra, e.g. 2
 * for a tmms:// link), reported as the action of the scan's tracking events.
 */
public final class TrackerInfo {

    private static int sTriggerFrom;

    private TrackerInfo() {
    }

    public static void setTriggerFrom(int triggerFrom) {
        sTriggerFrom = triggerFrom;
    }

    public static String getSource() {
        return String.valueOf(sTriggerFrom);
    }
}
