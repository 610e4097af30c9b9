package scan;

/** Whether a device scan has ever finished, from the time that ScanTimeStore keeps for it. */
public final class ScanHistory {
    private ScanHistory() {
    }

    public static boolean hasScanned() {
        return ScanTimeStore.store.getLong(ScanTimeStore.scanKey, 0L) > 0L;
    }
}
