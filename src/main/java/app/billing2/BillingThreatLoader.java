/*
 * Background loader whose two modes refill BillingAppHelper data from stored scan results, each
 * doing nothing when AppGlobals.appContext is null. Mode 0 reads every UnknownAppEntry from the
 * database under queueLock and turns those with isUnknown 1 and a package name into ScanEvent
 * entries in pendingRequests, then refreshes the overlay unknown list. Any other mode rebuilds the
 * static apps and appInfos lists from ScanDataStore's unapproved threats under appsLock, then
 * refreshes the unsafe list. The ready and disabled flags are true for the length of their rebuild
 * and false afterwards.
 */
package app.billing2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import java.util.Collections;
import app.log.AppGlobals;
import app.log.Logger2;
import app.overlay.OverlayDetector;
import app.security.ThreatLabel;
import app.util3.TypefaceCompatUtil;
import app.scan7.ScanSettings;
import app.scan7.ScanDataStore;
import app.scan.apps.DatabaseHolder;
import app.scan5.ScanEvent;
import scanentry.UnknownAppEntry;
import scanentry.VirusEntry;
import security.scan.ScanItem2;

public final class BillingThreatLoader implements Runnable {
    public final int mode;
    public final BillingAppHelper helper;

    public BillingThreatLoader(BillingAppHelper billingAppHelper, int mode) {
        this.mode = mode;
        this.helper = billingAppHelper;
    }

    private final void loadPendingRequests() {
        BillingAppHelper billingAppHelper = this.helper;
        Context appContext = AppGlobals.appContext;
        if (appContext != null) {
            synchronized (billingAppHelper.queueLock) {
                billingAppHelper.ready.set(true);
                // The shared instance's payload is taken as the DatabaseHolder whose dao holds the
                // unknown-app records.
                DatabaseHolder databaseHolder = (DatabaseHolder) TypefaceCompatUtil.getSharedInstance(appContext).payload;
                List list;
                try {
                    // A failing query falls back to an empty list, so ready is still reset
                    // and the unknown list still refreshed.
                    list = databaseHolder.dao.getAll();
                } catch (Throwable e) {
                    e.printStackTrace();
                    list = Collections.emptyList();
                }
                if (list != null) {
                    for (UnknownAppEntry record : (List<UnknownAppEntry>) list) {
                        String packageName = record.packageName;
                        int type = record.isUnknown;
                        int state = record.isEverTrust;
                        // Only records flagged unknown are queued; the event's label holds the
                        // package name, iconRes the flag, which is always 1 here, and position the
                        // isEverTrust value.
                        if (!TextUtils.isEmpty(packageName) && type == 1) {
                            ScanEvent scanEvent = new ScanEvent();
                            scanEvent.label = packageName;
                            scanEvent.iconRes = type;
                            scanEvent.position = state;
                            billingAppHelper.pendingRequests.add(scanEvent);
                        }
                    }
                }
                billingAppHelper.ready.set(false);
            }
            // Runs outside queueLock, after the pending list is complete.
            OverlayDetector.refreshUnknownList();
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                loadPendingRequests();
                return;
            default:
                BillingAppHelper billingAppHelper = this.helper;
                if (AppGlobals.appContext != null) {
                    synchronized (billingAppHelper.appsLock) {
                        billingAppHelper.disabled.set(true);
                        // Both lists are static, so the rebuild replaces the data seen through
                        // every helper instance.
                        BillingAppHelper.apps.clear();
                        BillingAppHelper.appInfos.clear();
                        Logger2.info("BillingAppHelper", "threat_found_count:" + ScanDataStore.getVirusCount());
                        ArrayList threats = ScanDataStore.getUnapprovedItems();
                        for (int i = 0; i < threats.size(); i++) {
                            ScanItem2 scanItem = new ScanItem2(0);
                            VirusEntry virusEntry = (VirusEntry) threats.get(i);
                            String entryInfo;
                            // Threats whose info starts with androidos_fakeadalertcleaner,
                            // ignoring case, are skipped unless a PUA cleaner scan is set.
                            if (ScanSettings.isPuaCleanerScan() || virusEntry == null || (entryInfo = virusEntry.getVirusInfo()) == null || !entryInfo.toLowerCase().startsWith("androidos_fakeadalertcleaner")) {
                                int fileType = virusEntry.getScanFileType();
                                String pkgName = ((VirusEntry) threats.get(i)).getPkgName();
                                String resultDetail = ((VirusEntry) threats.get(i)).getScanResultDetail();
                                String virusInfo = ((VirusEntry) threats.get(i)).getVirusInfo();
                                String detail = null;
                                // virusName is the first piece of virusInfo, or null when
                                // virusInfo is empty.
                                String virusName = TextUtils.isEmpty(virusInfo) ? null : virusInfo.split(" | ")[0];
                                // resultDetail is read as type, then '#', then detail:
                                // "Trojan:x#Some text" gives detail "Some text" and virusType
                                // "Trojan"; with no '#', detail stays null and scanItem.detail is
                                // not set.
                                String[] split = resultDetail.split("#");
                                if (split.length > 1) {
                                    detail = split[1];
                                }
                                String[] typeParts = split[0].split(":");
                                if (!TextUtils.isEmpty(detail)) {
                                    scanItem.detail = detail.trim();
                                }
                                scanItem.virusType = typeParts[0].trim();
                                scanItem.virusName = virusName;
                                scanItem.packageName = pkgName.trim();
                                // filePath is given the trimmed package name as well.
                                scanItem.filePath = pkgName.trim();
                                scanItem.fileType = fileType;
                                scanItem.behaviorBitmap = virusEntry.getBehaviorBitmap();
                                // Items without a virus name stay out of apps but can still enter
                                // appInfos if ThreatLabel.isPua accepts the name.
                                if (!TextUtils.isEmpty(virusName)) {
                                    BillingAppHelper.apps.add(scanItem);
                                }
                                if (ThreatLabel.isPua(virusName)) {
                                    BillingAppHelper.appInfos.add(scanItem);
                                }
                                Logger2.debug("BillingAppHelper", "virus info:virusType:" + typeParts[0] + " virusName:" + virusName + " PkgName:" + pkgName + " FilePath:" + pkgName + " Type:" + fileType);
                            }
                        }
                        billingAppHelper.disabled.set(false);
                    }
                    // The unsafe list is refreshed after appsLock is released and disabled is back
                    // to false.
                    OverlayDetector.refreshUnsafeList();
                    return;
                }
                return;
        }
    }
}
