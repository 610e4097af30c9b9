package summary;

import com.pelsavio.tmmssuite.consumer.main.ui.ElapsedTime;

import java.util.HashMap;

/**
 * The feature summaries shown on the main and premium screens ("threat_last_scan_summary",
 * "safe_surf_concern_summary", ...), each a count with the time span it covers. The main screen's
 * refresh task fills them in the background; loading is true while it runs.
 */
public final class ScanSummaryStore {

    public static volatile boolean loading;
    public static final HashMap<String, ElapsedTime> summaries = new HashMap<>();

    private ScanSummaryStore() {
    }

    /** The summary stored under key, or null when there is none. */
    public static ElapsedTime load(String key) {
        return summaries.get(key);
    }

    public static ElapsedTime getSummary(String key) {
        return load(key);
    }

    public static ElapsedTime get(String key) {
        return load(key);
    }
}
