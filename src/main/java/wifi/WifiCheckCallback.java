package wifi;

/** Told when a tip popup it handed out has been dismissed. */
public interface WifiCheckCallback {
    void onDismissed();
}
