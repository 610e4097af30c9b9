package app.logging;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The Wi-Fi networks the user trusts, by BSSID, kept in memory beside the table they are stored
 * in; the Wi-Fi checks skip a trusted network.
 */
public class DefaultLogger {
    public static final HashSet<String> trustedBssids = new HashSet<>();

    /** Rows read from the Wi-Fi alert table; emptied with the table. */
    public static final ArrayList<Object> buffer = new ArrayList<>();
}
