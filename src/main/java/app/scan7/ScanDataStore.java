/*
 * Keeps scan results and counters in the MMKV store with ID scan_kv_data, each under its own key
 * with a default when absent, and derives totals and lists from them and from the repositories.
 * Jobs in this package write the counters: DbMigrationJob recounts them from the databases, and
 * PrivacyCountDecrementJob lowers one of them. getPrivacyRiskTotal reads them back according to
 * the protection level in ScanSettings. getUnapprovedItems filters the virus repository's entries
 * through the trust repository.
 */
package app.scan7;

import com.tencent.mmkv.MMKV;
import com.pelsavio.mars.marssdk.scan.ScanEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import app.lock4.AppLockBase;
import app.scan.store.DeleteByFileLocateJob;
import app.scan.store.DeleteByPackageJob;
import app.scan.store.PrivacyApprovedStore;
import app.scan4.MarsEngineManager;
import scanentry.VirusEntry;
import app.melrolin.VirusRepository;
import enums.ConstraintAnchorType;

public abstract class ScanDataStore {
    /**
     * Shared across threads through AtomicInteger; it starts at 0 in every process because nothing
     * here persists it.
     */
    public static final AtomicInteger scanSessionCounter = new AtomicInteger(0);
    /**
     * Opened once when the class loads, so MMKV must already be initialised before any member of
     * this class is first used.
     */
    public static final MMKV dataStore = MMKV.mmkvWithID("scan_kv_data");

    public static final String getPatternVersion() {
        ScanEngine scanEngine = MarsEngineManager.engine;
        // A missing engine and a null version both fall back to the fixed default string, so
        // callers never get null.
        String patternVersion = scanEngine != null ? scanEngine.getPatternVersion() : null;
        return patternVersion == null ? "1.100.00" : patternVersion;
    }

    public static final long getLatestScanTime() {
        // Returns 0 until a scan time has been written.
        return dataStore.decodeLong("latest_scan_time", 0L);
    }

    public static final void setLatestScannedCount(int count) {
        dataStore.encode("latest_scanned_count", count);
    }

    public static final int getVirusCount() {
        return dataStore.decodeInt("virus_count", 0);
    }

    public static final void setVirusCount(int count) {
        dataStore.encode("virus_count", count);
    }

    public static final int getCleanerPuaCount() {
        return dataStore.decodeInt("cleaner_pua_count", 0);
    }

    public static final void setCleanerPuaCount(int count) {
        dataStore.encode("cleaner_pua_count", count);
    }

    public static final void setRealtimeIssuesCount(int count) {
        dataStore.encode("realtime_issues_count", count);
    }

    public static final int getHighPrivacyRiskCount() {
        return dataStore.decodeInt("high_privacy_risk_count", 0);
    }

    public static final void setHighPrivacyRiskCount(int count) {
        dataStore.encode("high_privacy_risk_count", count);
    }

    public static final int getMediumPrivacyRiskCount() {
        return dataStore.decodeInt("medium_privacy_risk_count", 0);
    }

    public static final void setMediumPrivacyRiskCount(int count) {
        dataStore.encode("medium_privacy_risk_count", count);
    }

    public static final int getLowPrivacyRiskCount() {
        return dataStore.decodeInt("low_privacy_risk_count", 0);
    }

    public static final void setLowPrivacyRiskCount(int count) {
        dataStore.encode("low_privacy_risk_count", count);
    }

    public static final int getPrivacyRiskTotal() {
        int protectionLevel = ScanSettings.getProtectionLevel();
        // With app privacy scanning off, the total is 0 whatever the stored counts are.
        if (!ScanSettings.isAppPrivacyScan()) {
            return 0;
        }
        // Example: stored counts of high 2, medium 5 and low 7 give 14 for ordinal 0, 7 for
        // ordinal 1 and 2 for ordinal 2; any other ordinal throws NoWhenBranchMatchedException.
        int ordinal = ConstraintAnchorType.ordinalOf(protectionLevel);
        if (ordinal == 0) {
            return getHighPrivacyRiskCount() + getMediumPrivacyRiskCount() + getLowPrivacyRiskCount();
        }
        if (ordinal == 1) {
            return getHighPrivacyRiskCount() + getMediumPrivacyRiskCount();
        }
        if (ordinal == 2) {
            return getHighPrivacyRiskCount();
        }
        throw new NoWhenBranchMatchedException();
    }

    public static final void setLastAutoUpdateResult(boolean success) {
        dataStore.encode("last_auto_update_result", success);
    }

    public static final void setLastAutoUpdateFailedByNetwork(boolean failed) {
        dataStore.encode("is_last_auto_update_failed_by_network", failed);
    }

    /** Deletes the package's trust entry (Type 1); run it off the main thread. */
    public static final void removeTrustedApp(String packageName) {
        // invokeSuspend is called directly with a null continuation, so the delete job's body runs
        // on the caller's thread.
        new DeleteByPackageJob(AppLockBase.getTrustRepository(), packageName, null).invokeSuspend(Unit.INSTANCE);
    }

    /** Deletes the trust entry of the file at filePath; run it off the main thread. */
    public static final void removeTrustedFile(String filePath) {
        // Makes the same direct call as removeTrustedApp, using DeleteByFileLocateJob keyed by the
        // file path.
        new DeleteByFileLocateJob(AppLockBase.getTrustRepository(), filePath, null).invokeSuspend(Unit.INSTANCE);
    }

    /** The scan history screen's threat list: the unapproved entries (as UnapprovedItemsLoader loads them). */
    @SuppressWarnings("unchecked")
    public static final List<VirusEntry> loadHistoryEntries() {
        return getUnapprovedItems();
    }

    /**
     * The trusted apps screen's list: the privacy_approved_list rows (PrivacyApprovedListQuery),
     * delivered to the callback on the main thread.
     */
    public static final void loadTrustApps(app.callbacks.ActionCallback callback) {
        PrefetchLauncherKt.prefetchLauncher(tls.platform.AppScope.get(), callback);
    }

    /**
     * Walks every virus entry and keeps those the trust repository has not approved; the result
     * follows the repository's order and may be empty.
     */
    public static final ArrayList getUnapprovedItems() {
        PrivacyApprovedStore trustRepository = AppLockBase.getTrustRepository();
        VirusRepository virusRepository = AppLockBase.getVirusRepository();
        List<VirusEntry> allEntries = virusRepository.getAllEntries();
        ArrayList arrayList = new ArrayList();
        for (Object obj : allEntries) {
            VirusEntry virusEntry = (VirusEntry) obj;
            int fileType = virusEntry.getScanFileType();
            boolean isPackageApproved = true;
            // Scan file type 2 is checked with isFileApproved and every other type with
            // isPackageApproved; both look up the entry's getPkgName value.
            if (fileType != 1) {
                isPackageApproved = fileType != 2 ? trustRepository.isPackageApproved(virusEntry.getPkgName()) : trustRepository.isFileApproved(virusEntry.getPkgName());
            } else {
                String tmp = virusEntry.getPkgName();
                isPackageApproved = trustRepository.isPackageApproved(tmp);
            }
            if (!isPackageApproved) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }
}
