/*
 * Holds one process-wide set of three issue lists, split by kind, which callers reach through
 * getInstance. getIssueCount adds up the sizes of all three lists.
 */
package guard;

import java.util.ArrayList;
import java.util.List;

/** The issues of the last Pay Guard check, by kind: apps, network and device settings. */
public final class PayGuardIssueStore {
    private static final PayGuardIssueStore INSTANCE = new PayGuardIssueStore();

    private final List<String> appIssues = new ArrayList<>();
    private final List<String> networkIssues = new ArrayList<>();
    private final List<String> settingIssues = new ArrayList<>();

    public static PayGuardIssueStore getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the held list itself, not a copy, so whatever a caller adds or clears is what later
     * getters and getIssueCount see.
     */
    public synchronized List<String> getAppIssues() {
        return appIssues;
    }

    public synchronized List<String> getNetworkIssues() {
        return networkIssues;
    }

    public synchronized List<String> getSettingIssues() {
        return settingIssues;
    }

    public synchronized int getIssueCount() {
        return appIssues.size() + networkIssues.size() + settingIssues.size();
    }
}
