/*
 * Gives Room one fixed SQL statement per instance, chosen by the integer passed at construction,
 * for clearing or updating rows in scan, approval-list, work-scheduling and update-log tables.
 * Room's SharedSQLiteStatement calls createQuery when it compiles the statement and then reuses
 * that compiled statement across acquire and release, so one instance always yields the same text.
 */
package app.scan.apps;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CleanupQuery extends SharedSQLiteStatement {

	// Selects which of the statements below this instance serves
	public final int queryId;

	public CleanupQuery(RoomDatabase database, int queryId) {
		super(database);
		this.queryId = queryId;
	}

	/**
	 * Each ? is a positional parameter that the caller binds after acquire, counting from 1; for
	 * example id 15 needs output bound at 1 and the work spec id at 2.
	 */
	@Override
	public final String createQuery() {
		switch (queryId) {
			case 0:
				return "DELETE FROM mars_unknown_app";
			case 1:
				return "DELETE FROM mars_unknown_app where PackageName = ?";
			case 2:
				return "DELETE FROM mars_record";
			case 3:
				return "DELETE FROM mars_record where FilePath = ?";
			case 4:
				return "DELETE FROM mars_record where PackageName = ?";
			case 5:
				return "DELETE FROM mars_record where _id = ?";
			case 6:
				return "DELETE FROM scan_history";
			case 7:
				return "DELETE FROM scan_history where ScanTime < ?";
			case 8:
				return "DELETE FROM scan_history where _id = ?";
			case 9:
				return "UPDATE scan_history SET Purged = 1";
			case 10:
				return "UPDATE scan_history SET Purged = 1 WHERE _id = ?";
			case 11:
				return "DELETE FROM SystemIdInfo where work_spec_id=?";
			case 12:
				return "DELETE from WorkProgress where work_spec_id=?";
			case 13:
				return "DELETE FROM WorkProgress";
			case 14:
				return "DELETE FROM workspec WHERE id=?";
			case 15:
				return "UPDATE workspec SET output=? WHERE id=?";
			case 16:
				return "UPDATE workspec SET period_start_time=? WHERE id=?";
			// The count is raised inside SQL, so the caller binds only the id and never reads the
			// old value.
			case 17:
				return "UPDATE workspec SET run_attempt_count=run_attempt_count+1 WHERE id=?";
			case 18:
				return "UPDATE workspec SET run_attempt_count=0 WHERE id=?";
			case 19:
				return "UPDATE workspec SET schedule_requested_at=? WHERE id=?";
			// Sets schedule_requested_at to -1 on every row whose state is not 2, 3 or 5.
			case 20:
				return "UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)";
			// A row in state 2, 3 or 5 is deleted only when no dependency row names it as
			// prerequisite of a work spec in some other state, so rows still referenced that way
			// stay.
			case 21:
				return "DELETE FROM workspec WHERE state IN (2, 3, 5) AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))";
			case 22:
				return "DELETE from mdm_approved_list where PackageName = ?";
			case 23:
				return "DELETE from mdm_approved_list where CertHash = ?";
			case 24:
				return "DELETE from mdm_approved_list where PackageName = ? and CertHash = ? and VersionCode = ?";
			case 25:
				return "DELETE FROM mdm_approved_list";
			case 26:
				return "DELETE from privacy_approved_list where PackageName = ? and Type = ?";
			case 27:
				return "DELETE from privacy_approved_list where FileLocate = ?";
			case 28:
				return "DELETE FROM privacy_approved_list";
			// queryId is never range-checked, so any value outside 0 to 28, negatives included,
			// gets this statement.
			default:
				return "DELETE FROM TMUpdateLog";
		}
	}
}
