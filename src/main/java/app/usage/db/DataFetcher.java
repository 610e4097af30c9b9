/*
 * Provides one Room insert adapter class for many tables. The kind passed at construction selects
 * the SQL in createQuery and the matching cast and column binding in bind. Room builds the
 * statement from createQuery, binds each entity through bind, and runs it. Most kinds insert with
 * OR ABORT, so a conflicting row makes that insert fail. The vpn_state, mars_record and
 * handled_url kinds use OR REPLACE, so a conflicting row is replaced. Text values go through
 * bindText so that nulls become SQL NULL, except where a column is bound with bindString directly.
 */
package app.usage.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.evrivo.core.HistoryEntity;
import app.fraud.SmsRecord;
import app.login.HandledURLEntity;
import app.net.ApprovedApp;
import app.tutorial.step.ScanUsageRecord;
import app.usage.UsageEntry;
import scanentry.AppResult;
import scanentry.PrivacyEntry;
import scanentry.ScanHistoryItem;
import scanentry.UpdateLogItem;
import scanentry.VirusEntry;

/**
 * One insert adapter class for many tables: kind picks the table and how an entity binds to its
 * columns, in the order that the table's CREATE statement names them. A kind that has no table
 * here throws when its statement is first built.
 */
public final class DataFetcher extends EntityInsertionAdapter<Object> {
    /**
     * Set once per adapter; createQuery and bind must agree on it, since the placeholder order in
     * one is the index order in the other.
     */
    public final int kind;

    public DataFetcher(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        // Kinds 3 to 5, 7 to 9, 11, 12, 15 to 22 and 28 have no case and fall through to the
        // exception.
        switch (this.kind) {
            case 0:
                // OR ABORT makes a constraint conflict fail this insert with an exception instead
                // of replacing the row.
                return "INSERT OR ABORT INTO `social_usage` (`_id`,`ScanCount`,`Concerns`,`Fixed`,`ScanTime`) VALUES (?,?,?,?,?)";
            case 1:
                return "INSERT OR ABORT INTO `wrs_usage` (`_id`,`CheckCount`,`BlockCount`,`CheckTime`,`PackageName`) VALUES (?,?,?,?,?)";
            case 2:
                return "INSERT OR ABORT INTO `scan_usage` (`_id`,`ScanCount`,`Concerns`,`HighRiskConcerns`,`Fixed`,`ScanTime`,`Type`) VALUES (?,?,?,?,?,?,?)";
            case 6:
                // nullif turns a bound id of 0 into NULL, so this table never gets 0 written to
                // _id by this statement.
                return "INSERT OR ABORT INTO `smsFma_v3` (`_id`,`smsSha1`,`batchId`,`senderId`,`fmaRes`,`fbnArbiter`,`fbnIsSpam`,`source`,`expireDate`,`alreadyExposed`,`date`,`isDetectedBefore`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            case 10:
                // vpn_state keeps one row (as the VPN module's own table does): each write replaces it.
                return "INSERT OR REPLACE INTO `vpn_state` (`_id`,`is_vpn_on`) VALUES (1,?)";
            case 13:
                // PrivacyRepository.insertRecord keeps the id of an existing row, which replaces it.
                return "INSERT OR REPLACE INTO `mars_record` (`_id`,`PackageName`,`AppName`,`FilePath`,`IsInstalled`,`MarsResultCode`,`MarsLeak`,`MarsPrivacyRiskLevel`,`VirusName`,`MarsNewAddLeak`,`MarsNewAddPrivacyLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            case 14:
                return "INSERT OR ABORT INTO `scan_history` (`_id`,`PackageName`,`AppName`,`FileLocate`,`ScanTime`,`AppType`,`ScanType`,`MarsLeak`,`MarsPrivacyRiskLevel`,`VirusName`,`MarsNewAddLeak`,`MarsNewAddPrivacyLevel`,`Purged`,`BehaviorLeak`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 23:
                return "INSERT OR ABORT INTO `privacy_approved_list` (`_id`,`PackageName`,`AppName`,`VersionCode`,`VersionName`,`FileLocate`,`MarsLeak`,`MarsPrivacyRiskLevel`,`MarsNewAddLeak`,`MarsNewAddPrivacyLevel`,`Type`,`MarsBehaviorLeak`,`VirusName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 24:
                return "INSERT OR ABORT INTO `TMUpdateLog` (`_id`,`Type`,`Result`,`DateCreated`) VALUES (?,?,?,?)";
            case 25:
                return "INSERT OR ABORT INTO `detected` (`_id`,`malwareInfo`,`malwarePackageName`,`scanResultType`,`scanResultDetail`,`behaviorBitmap`) VALUES (?,?,?,?,?,?)";
            case 26:
                return "INSERT OR ABORT INTO `EvriVoHistory` (`_id`,`PackageName`,`AppName`,`WifiStatus`,`DeviceStatus`,`AppStatus`,`OverlayType`,`CheckDate`) VALUES (?,?,?,?,?,?,?,?)";
            case 27:
                return "INSERT OR ABORT INTO `EvriVoApprovedApp` (`_id`,`AppName`,`PackageName`,`ApprovedDate`) VALUES (?,?,?,?)";
            case 29:
                // A URL saved again takes its new status and time.
                return "INSERT OR REPLACE INTO `handled_url` (`encoded_url`,`status`,`time`) VALUES (?,?,?)";
            default:
                throw new IllegalStateException("No insert of kind " + this.kind);
        }
    }

    /**
     * Indexes start at 1 and follow the column list of the kind's createQuery. The cast throws
     * ClassCastException when the entity is not the type for this kind.
     */
    @Override
    public void bind(SupportSQLiteStatement statement, Object entity) {
        switch (this.kind) {
            case 0: {
                // The primary, secondary and tertiary values fill ScanCount, Concerns and Fixed in
                // that order, and the timestamp fills ScanTime.
                UsageRecord usage = (UsageRecord) entity;
                bindText(statement, 1, usage.recordId);
                statement.bindLong(2, usage.primaryValue);
                statement.bindLong(3, usage.secondaryValue);
                statement.bindLong(4, usage.tertiaryValue);
                statement.bindLong(5, usage.timestamp);
                return;
            }
            case 1: {
                // The uuid fills _id and the package name fills the last column, PackageName.
                UsageEntry usage = (UsageEntry) entity;
                bindText(statement, 1, usage.mUuid);
                statement.bindLong(2, usage.mCheckCount);
                statement.bindLong(3, usage.mBlockCount);
                statement.bindLong(4, usage.mCheckTime);
                bindText(statement, 5, usage.mPkgName);
                return;
            }
            case 2: {
                ScanUsageRecord scan = (ScanUsageRecord) entity;
                bindText(statement, 1, scan.id);
                statement.bindLong(2, scan.scanCount);
                statement.bindLong(3, scan.concerns);
                statement.bindLong(4, scan.highRiskConcerns);
                statement.bindLong(5, scan.fixed);
                statement.bindLong(6, scan.scanTime);
                // The type is bound as text and may be null.
                bindText(statement, 7, scan.type);
                return;
            }
            case 6: {
                SmsRecord record = (SmsRecord) entity;
                // Values go in the placeholder order of case 6's statement. The two booleans are
                // stored as 1 or 0. The getters passed to bindString go without the null check
                // that bindText gives.
                statement.bindLong(1, record.getId());
                statement.bindString(2, record.getSmsSha1());
                statement.bindLong(3, record.getTimestamp());
                statement.bindString(4, record.getSenderId());
                statement.bindString(5, record.getFmaRes());
                bindText(statement, 6, record.getExtra());
                statement.bindLong(7, record.getType());
                statement.bindString(8, record.getSource());
                statement.bindLong(9, record.getReceivedAt());
                statement.bindLong(10, record.isSpam() ? 1 : 0);
                statement.bindLong(11, record.getUpdatedAt());
                statement.bindLong(12, record.isRead() ? 1 : 0);
                return;
            }
            case 13: {
                PrivacyEntry entry = (PrivacyEntry) entity;
                bindText(statement, 1, entry.getId());
                bindText(statement, 2, entry.getPkgName());
                bindText(statement, 3, entry.getAppName());
                bindText(statement, 4, entry.getFilePath());
                // The install type fills IsInstalled and the result code fills MarsResultCode.
                statement.bindLong(5, entry.getInstallType());
                statement.bindLong(6, entry.getResultCode());
                bindText(statement, 7, entry.getMarsLeak());
                statement.bindLong(8, entry.getPrivacyRiskLevel());
                bindText(statement, 9, entry.getVirusName());
                bindText(statement, 10, entry.getNewAddLeak());
                statement.bindLong(11, entry.getNewAddPrivacyLevel());
                return;
            }
            case 14: {
                ScanHistoryItem item = (ScanHistoryItem) entity;
                bindText(statement, 1, item.id);
                bindText(statement, 2, item.packageName);
                bindText(statement, 3, item.appName);
                bindText(statement, 4, item.fileLocate);
                statement.bindLong(5, item.scanTime);
                statement.bindLong(6, item.appType);
                statement.bindLong(7, item.scanType);
                bindText(statement, 8, item.marsLeak);
                statement.bindLong(9, item.marsPrivacyRiskLevel);
                bindText(statement, 10, item.virusName);
                bindText(statement, 11, item.marsNewAddLeak);
                statement.bindLong(12, item.marsNewAddPrivacyLevel);
                // purged is bound as an integer in the Purged column, between the two text leak
                // columns.
                statement.bindLong(13, item.purged);
                bindText(statement, 14, item.behaviorLeak);
                return;
            }
            case 23: {
                AppResult app = (AppResult) entity;
                bindText(statement, 1, app.id);
                bindText(statement, 2, app.packageName);
                bindText(statement, 3, app.appName);
                statement.bindLong(4, app.versionCode);
                bindText(statement, 5, app.versionName);
                bindText(statement, 6, app.fileLocate);
                bindText(statement, 7, app.marsLeak);
                statement.bindLong(8, app.marsPrivacyRiskLevel);
                bindText(statement, 9, app.marsNewAddLeak);
                statement.bindLong(10, app.marsNewAddPrivacyLevel);
                // The type comes after the privacy levels, as the statement places the Type
                // column.
                statement.bindLong(11, app.type);
                bindText(statement, 12, app.marsBehaviorLeak);
                bindText(statement, 13, app.virusName);
                return;
            }
            case 24: {
                UpdateLogItem item = (UpdateLogItem) entity;
                bindText(statement, 1, item.id);
                // status fills Type, message fills Result, and timestamp fills DateCreated.
                statement.bindLong(2, item.status);
                bindText(statement, 3, item.message);
                statement.bindLong(4, item.timestamp);
                return;
            }
            case 25: {
                VirusEntry entry = (VirusEntry) entity;
                // The id is bound with bindString, unlike the nullable text columns after it.
                statement.bindString(1, entry.getId());
                bindText(statement, 2, entry.getVirusInfo());
                bindText(statement, 3, entry.getPkgName());
                // The scan file type fills scanResultType.
                statement.bindLong(4, entry.getScanFileType());
                bindText(statement, 5, entry.getScanResultDetail());
                bindText(statement, 6, entry.getBehaviorBitmap());
                return;
            }
            case 26: {
                HistoryEntity history = (HistoryEntity) entity;
                bindText(statement, 1, history.id);
                bindText(statement, 2, history.packageName);
                bindText(statement, 3, history.appName);
                statement.bindLong(4, history.wifiStatus);
                statement.bindLong(5, history.deviceStatus);
                statement.bindLong(6, history.appStatus);
                statement.bindLong(7, history.overlayType);
                // checkDate is the last of the five integer columns and fills CheckDate.
                statement.bindLong(8, history.checkDate);
                return;
            }
            case 27: {
                ApprovedApp approved = (ApprovedApp) entity;
                bindText(statement, 1, approved.id);
                bindText(statement, 2, approved.appName);
                bindText(statement, 3, approved.packageName);
                // The approved date fills ApprovedDate; the three text fields before it may be
                // null.
                statement.bindLong(4, approved.approvedDate);
                return;
            }
            case 10: {
                // Only the flag is bound, as 1 or 0, because the statement fixes _id at 1.
                app.settings2.ToggleState state = (app.settings2.ToggleState) entity;
                statement.bindLong(1, state.enabled ? 1 : 0);
                return;
            }
            case 29: {
                HandledURLEntity handled = (HandledURLEntity) entity;
                // The encoded URL is the first column, and a row with the same value is replaced
                // with the new status and time.
                statement.bindString(1, handled.getEncodedURL());
                statement.bindLong(2, handled.getStatus());
                statement.bindLong(3, handled.getTime());
                return;
            }
            default:
                // On insert, Room builds the statement before binding, so an unknown kind already
                // fails in createQuery and does not reach here.
                throw new IllegalStateException("No insert of kind " + this.kind);
        }
    }

    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        // A null value is bound as SQL NULL, so bindString gets only non-null text here.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
