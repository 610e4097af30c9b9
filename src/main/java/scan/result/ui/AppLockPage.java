package scan.result.ui;

/**
 * The screen that hosts a scan result list (ScanningResultActivity); the result adapter keeps it
 * as its host, and its click listeners cast it back to that activity.
 */
public interface AppLockPage {
}
