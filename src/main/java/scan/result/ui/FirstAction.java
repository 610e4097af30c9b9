/*
 * Rebuilds the host activity's result lists each time an observed list arrives, with `mode`
 * choosing how the list's elements are cast and sorted. Mode 0 reads VirusEntry elements, parses
 * each into a ScanItem2 and fills the threat lists, placing file-type threats after the others.
 * Mode 1 reads PrivacyEntry elements and sorts them by install type and privacy level into app
 * lists, which are static on ScanningResultActivity, and file lists, which belong to the host
 * instance. Any other mode copies AppResult elements as they are. Each branch clears its target
 * lists first, so a new emission replaces the old results instead of adding to them.
 */
package scan.result.ui;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;

import O9.StringUtils3;

import scanentry.AppResult;
import scanentry.PrivacyEntry;
import scanentry.VirusEntry;

import security.scan.ScanItem2;

import java.util.List;

public final class FirstAction implements Observer {
        /**
         * Fixed at construction, so one observer instance handles exactly one kind of result.
         */
        public final int mode;
        public final ScanningResultActivity activity;

        public FirstAction(ScanningResultActivity activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }

        @Override
        public final void onChanged(Object object) {
            ScanningResultActivity host = this.activity;
            int mode = this.mode;
            // Unchecked cast: the element type must match the mode, or the casts below throw
            // ClassCastException.
            List list = (List) object;

            // 0: threat results, 1: privacy results, otherwise: app list results
            switch (mode) {
                case 0: {
                if (host.threatList != null) {
                    host.threatList.clear();
                }
                if (host.threatDisplayList != null) {
                    host.threatDisplayList.clear();
                }
                if (host.fileThreatList != null) {
                    host.fileThreatList.clear();
                }
                if (host.fileThreatDisplayList != null) {
                    host.fileThreatDisplayList.clear();
                }
                // A null emission returns after the clearing above, so the lists end up empty and
                // the view is not updated.
                if (list == null) {
                    return;
                }
                Logger2.debug(ScanningResultActivity.TAG, "threat_found_count:" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    VirusEntry virusEntry = (VirusEntry) list.get(i);
                    ScanItem2 item = new ScanItem2(0);
                    // A null entry leaves the item with whatever fields ScanItem2(0) gives it.
                    if (virusEntry != null) {
                        // The package name also serves as the file path, so file threats are
                        // identified by the same trimmed string.
                        item.packageName = virusEntry.getPkgName() != null ? StringUtils3.trim(virusEntry.getPkgName()).toString() : "";
                        item.filePath = item.packageName;
                        item.type = virusEntry.getScanFileType();
                        // The virus info is split on " | " and only the first segment becomes
                        // virusName; for example "A | B" gives "A".
                        List virusParts = virusEntry.getVirusInfo() != null ? StringUtils3.split(virusEntry.getVirusInfo(), new String[]{" | "}) : null;
                        item.virusName = virusParts != null && !virusParts.isEmpty() ? StringUtils3.trim((String) virusParts.get(0)).toString() : "";
                        // The detail is split on "#": the second segment becomes the app name, and
                        // the first segment, split on ":", gives the virus type. For example
                        // "T:x#App" gives appName "App" and virusType "T".
                        List detailParts = virusEntry.getScanResultDetail() != null ? StringUtils3.split(virusEntry.getScanResultDetail(), new String[]{"#"}) : null;
                        item.appName = detailParts != null && detailParts.size() > 1 ? StringUtils3.trim((String) detailParts.get(1)).toString() : "";
                        String firstDetail = detailParts != null && !detailParts.isEmpty() ? (String) detailParts.get(0) : null;
                        List labelParts = firstDetail != null ? StringUtils3.split(firstDetail, new String[]{":"}) : null;
                        item.virusType = labelParts != null && !labelParts.isEmpty() ? StringUtils3.trim((String) labelParts.get(0)).toString() : "";
                        item.behaviorBitmap = virusEntry.getBehaviorBitmap();
                    }
                    // Entries with an empty virus name are dropped from every list.
                    if (!TextUtils.isEmpty(item.virusName)) {
                        // Type 2 items go to the file lists and every other type goes to the
                        // general lists.
                        if (item.type == 2) {
                            host.fileThreatList.add(item);
                            host.fileThreatDisplayList.add(item);
                        } else {
                            host.threatList.add(item);
                            host.threatDisplayList.add(item);
                        }
                    }
                }
                // File threats are appended after the others, so threatList shows non-file threats
                // first while fileThreatList keeps only files. For example, two app threats and
                // one file threat give a threatList of size 3 with the file last.
                if (host.fileThreatList != null) {
                    host.threatList.addAll(host.fileThreatList);
                }
                if (host.fileThreatDisplayList != null) {
                    host.threatDisplayList.addAll(host.fileThreatDisplayList);
                }
                host.updateResultView();
                // The list is only refreshed when the result view is already showing;
                // updateResultView runs either way.
                if (host.isResultShown) {
                    host.refreshResultList();
                }
                return;
            }
                case 1: {
                // These three app lists are static and shared across activity instances, so
                // clearing them here also discards results held for any other instance.
                if (ScanningResultActivity.privacyAppList != null) {
                    ScanningResultActivity.privacyAppList.clear();
                }
                if (ScanningResultActivity.highPrivacyAppList != null) {
                    ScanningResultActivity.highPrivacyAppList.clear();
                }
                if (ScanningResultActivity.riskyPrivacyAppList != null) {
                    ScanningResultActivity.riskyPrivacyAppList.clear();
                }
                if (host.privacyResultList != null) {
                    host.privacyResultList.clear();
                }
                if (host.privacyFileList != null) {
                    host.privacyFileList.clear();
                }
                if (host.highPrivacyFileList != null) {
                    host.highPrivacyFileList.clear();
                }
                if (host.riskyPrivacyFileList != null) {
                    host.riskyPrivacyFileList.clear();
                }
                if (host.privacyRecordList != null) {
                    host.privacyRecordList.clear();
                }
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    Logger2.debug(ScanningResultActivity.TAG, "privacy_found_count:" + list.size());
                    PrivacyEntry privacyEntry = (PrivacyEntry) list.get(i);
                    ScanItem2 item = new ScanItem2(0);
                    if (privacyEntry != null) {
                        item.appName = privacyEntry.getAppName() != null ? StringUtils3.trim(privacyEntry.getAppName()).toString() : null;
                        item.packageName = privacyEntry.getPkgName() != null ? StringUtils3.trim(privacyEntry.getPkgName()).toString() : null;
                        item.filePath = privacyEntry.getFilePath() != null ? StringUtils3.trim(privacyEntry.getFilePath()).toString() : null;
                        item.type = privacyEntry.getInstallType();
                        item.marsLeak = privacyEntry.getMarsLeak();
                        item.privacyLevel = privacyEntry.getPrivacyRiskLevel();
                        item.newAddLeak = privacyEntry.getNewAddLeak();
                        item.newAddPrivacyLevel = privacyEntry.getNewAddPrivacyLevel();
                    }
                    // Only level 3 is labelled HIGH_PRIVACY; every other level, including 0, gets
                    // "Privacy".
                    item.virusType = item.privacyLevel == 3 ? "HIGH_PRIVACY" : "Privacy";
                    // Items at level 0 or below are not listed. Type 1 items (apps) go to the
                    // static lists and all others to the file lists. Level 3 lands in the overall,
                    // high and risky lists, level 2 in the overall and risky lists, and level 1
                    // only in the overall list.
                    if (item.privacyLevel > 0) {
                        if (item.type == 1) {
                            ScanningResultActivity.privacyAppList.add(item);
                            if (item.privacyLevel == 3) {
                                ScanningResultActivity.highPrivacyAppList.add(item);
                                ScanningResultActivity.riskyPrivacyAppList.add(item);
                            } else if (item.privacyLevel == 2) {
                                ScanningResultActivity.riskyPrivacyAppList.add(item);
                            }
                        } else {
                            host.privacyFileList.add(item);
                            if (item.privacyLevel == 3) {
                                host.highPrivacyFileList.add(item);
                                host.riskyPrivacyFileList.add(item);
                            } else if (item.privacyLevel == 2) {
                                host.riskyPrivacyFileList.add(item);
                            }
                        }
                    }
                }
                // File items are appended after the app items, so each static list ends up holding
                // both kinds, while the host's file lists hold only files.
                if (host.privacyFileList != null) {
                    ScanningResultActivity.privacyAppList.addAll(host.privacyFileList);
                }
                if (host.highPrivacyFileList != null) {
                    ScanningResultActivity.highPrivacyAppList.addAll(host.highPrivacyFileList);
                }
                if (host.riskyPrivacyFileList != null) {
                    ScanningResultActivity.riskyPrivacyAppList.addAll(host.riskyPrivacyFileList);
                }
                host.updateResultView();
                if (host.isResultShown) {
                    host.refreshResultList();
                }
                return;
            }
                // AppResult fields are copied untrimmed, and marsBehaviorLeak is stored in
                // behaviorBitmap.
                default: {
                if (ScanningResultActivity.privacyAppList != null) {
                    ScanningResultActivity.privacyAppList.clear();
                }
                if (host.privacyFileList != null) {
                    host.privacyFileList.clear();
                }
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    ScanItem2 item = new ScanItem2(0);
                    AppResult appResult = (AppResult) list.get(i);
                    String pkg = appResult.packageName;
                    item.appName = appResult.appName;
                    item.packageName = pkg;
                    item.filePath = appResult.fileLocate;
                    item.type = appResult.type;
                    item.marsLeak = appResult.marsLeak;
                    item.behaviorBitmap = appResult.marsBehaviorLeak;
                    // Type 1 goes to the static app list and everything else to the file list;
                    // this branch neither merges the two lists nor refreshes the view.
                    if (item.type == 1) {
                        ScanningResultActivity.privacyAppList.add(item);
                        continue;
                    }
                    host.privacyFileList.add(item);
                }
            }
            }
        }
    }
