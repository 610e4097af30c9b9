package applock;

/** The PIN and pattern lock screen's side of its fingerprint view: told when the fingerprint view is gone. */
public interface PatternHolder {
    void onFingerprintReset();
}
