/*
 * Pairs a scan item with its row's checked state.
 */
package scan.result.ui;

import security.scan.ScanItem2;

public final class SelectableItem {
    public boolean checked;
    public ScanItem2 info;
}
