/*
 * Observes a list and writes its count into one of two text views of PrivacySettingsFragment,
 * picked by the mode given at construction. Mode 0 filters scan history entries before counting,
 * and any other mode shows the raw list size; both counts are logged.
 */
package app.scan.ui;

import androidx.lifecycle.Observer;

import app.log.Logger2;
import app.scan7.ScanSettings;

import java.util.List;

import scanentry.ScanHistoryItem;

public final class HistoryCountObserver implements Observer {
    public final int mode;
    public final PrivacySettingsFragment fragment;

    public HistoryCountObserver(PrivacySettingsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object items) {
        int mode = this.mode;
        List list = (List) items;
        switch (mode) {
            case 0:
                PrivacySettingsFragment fragment = this.fragment;
                int count = 0;
                // Counts every entry except a non-null item whose lowercased virus name contains
                // androidos_fakeadalertcleaner while PUA cleaner scan is off; null items and null
                // names still count. Example: three items, one such name, setting off, gives 2.
                for (int i = 0; i < list.size(); i++) {
                    ScanHistoryItem item = (ScanHistoryItem) list.get(i);
                    String malwareName;
                    if (item == null || (malwareName = item.virusName) == null || !malwareName.toLowerCase().contains("androidos_fakeadalertcleaner") || ScanSettings.isPuaCleanerScan()) {
                        count++;
                    }
                }
                fragment.firstValueView.setText(Integer.toString(count));
                Logger2.debug("HistoryFragment", "scan history count:" + count);
                return;
            default:
                this.fragment.secondValueView.setText(Integer.toString(list.size()));
                Logger2.debug("HistoryFragment", "update history count:" + list.size());
        }
    }
}
