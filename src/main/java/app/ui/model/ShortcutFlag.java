package app.ui.model;

/**
 * One Wi-Fi issue in the report: exactly one flag names it (A suspicious network, B password
 * issue 1, C password issue 2), with the check time.
 */
public final class ShortcutFlag {
    public final boolean flagA;
    public final boolean flagB;
    public final boolean flagC;
    public final long timestamp;

    public ShortcutFlag(boolean flagA, boolean flagB, boolean flagC, long timestamp) {
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.timestamp = timestamp;
    }
}
