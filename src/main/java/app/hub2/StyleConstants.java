/*
 * Exposes two existing shared ScanRecordManager instances under new names and creates a separate
 * third instance when the class loads.
 */
package app.hub2;

import app.scan3.ScanRecordManager;

public abstract class StyleConstants {
    public static final ScanRecordManager styleDefault = ScanRecordManager.tertiaryInstance;
    public static final ScanRecordManager styleAccent = ScanRecordManager.secondaryInstance;
    public static final ScanRecordManager styleCustom = new ScanRecordManager();
}
