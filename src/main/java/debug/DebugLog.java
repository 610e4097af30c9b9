/*
 * Sends every logging overload through write, which chooses the priority and falls back to TAG
 * when the tag is null. The overloads differ only in level and in how the message is built: prefix
 * and value, or message and flag, are joined with no separator. The string helpers join their
 * arguments the same way, and the name helpers turn state and page-mode codes into readable names.
 * The database helpers run SQL on a SupportSQLiteDatabase.
 */
package debug;

import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Debug logging in the form the app writes it: a message prefix, a value and a tag (or a message,
 * a tag and a flag), written through android.util.Log; plus the small string and database helpers
 * that the same call sites use.
 */
public final class DebugLog {
	public static final String TAG = "TMMS";

	private DebugLog() {
	}

	private static void write(int priority, String tag, String msg) {
		// A null tag logs under TAG. Log.println takes the priority as an argument, so this one
		// method serves every level.
		Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
	}

	// message only
	public static void debug(Object msg) { write(Log.DEBUG, TAG, String.valueOf(msg)); }
	/**
	 * This behaves exactly like debug(Object): both write at DEBUG under TAG, and String.valueOf
	 * turns a null msg into "null".
	 */
	public static void log(Object msg) { write(Log.DEBUG, TAG, String.valueOf(msg)); }
	public static void info(Object msg) { write(Log.INFO, TAG, String.valueOf(msg)); }
	public static void error(Object msg) { write(Log.ERROR, TAG, String.valueOf(msg)); }

	// tag, message
	public static void d(String tag, Object msg) { write(Log.DEBUG, tag, String.valueOf(msg)); }

	// prefix, value, tag
	public static void debug(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	/**
	 * The value is appended right after the prefix, so log("count=", 3, "X") writes "count=3"
	 * under tag X, and a null value gives "count=null".
	 */
	public static void log(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void verbose(String prefix, Object value, String tag) { write(Log.VERBOSE, tag, prefix + value); }
	public static void logValue(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logError(String prefix, Object value, String tag) { write(Log.ERROR, tag, prefix + value); }
	public static void printTagged(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void print(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logWithPrefix(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logWithTag(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logJoined(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logJoinedValue(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logUrl(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logConcat(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logConcatDebug(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	/**
	 * Of the prefix-value overloads, only verbose, logError and logConcatWarn log at a level other
	 * than DEBUG: VERBOSE, ERROR and WARN.
	 */
	public static void logConcatWarn(String prefix, Object value, String tag) { write(Log.WARN, tag, prefix + value); }
	public static void logFormatted(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logPair(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logResponse(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void logMessage(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }
	public static void appendAndLog(String prefix, Object value, String tag) { write(Log.DEBUG, tag, prefix + value); }

	// message, tag, flag
	public static void log(String msg, String tag, boolean flag) { write(Log.DEBUG, tag, msg + flag); }
	/**
	 * The flag is printed as true or false right after the message, so logValue("done ", "T",
	 * true) writes "done true".
	 */
	public static void logValue(String msg, String tag, boolean flag) { write(Log.DEBUG, tag, msg + flag); }
	public static void logBoolean(String msg, String tag, boolean flag) { write(Log.DEBUG, tag, msg + flag); }
	public static void logFlag(String msg, String tag, boolean flag) { write(Log.DEBUG, tag, msg + flag); }
	public static void logResult(String msg, String tag, boolean flag) { write(Log.DEBUG, tag, msg + flag); }

	// strings
	public static String concat(Object... parts) {
		// Each part goes through StringBuilder.append(Object), so null parts become "null" and no
		// separator is added; no parts give a zero-length result.
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) sb.append(part);
		return sb.toString();
	}

	/**
	 * These three only forward to concat.
	 */
	public static String concat5(Object... parts) { return concat(parts); }
	public static String concatParts(Object... parts) { return concat(parts); }
	public static String join(Object... parts) { return concat(parts); }

	/** Readable names for values that are logged or tracked. */
	public static String stateName(int state) {
		switch (state) {
			case -1: return "STATUS_STOP_EXIT";
			case 0: return "STATUS_STOP";
			case 1: return "STATUS_PRE_START";
			case 2: return "STATUS_RUNNING";
			case 3: return "STATUS_START_FAIL";
			// Codes outside -1 to 3 come back as their number, so 7 gives "7".
			default: return String.valueOf(state);
		}
	}

	public static String modeName(int mode) {
		switch (mode) {
			case 1: return "PAGE_MODE_NONE";
			case 2: return "PAGE_MODE_CLASSICAL";
			case 3: return "PAGE_MODE_TRIAL";
			case 4: return "PAGE_MODE_INTRO_PRICE";
			// Page modes start at 1, so 0 or any other unlisted code comes back as its number.
			default: return String.valueOf(mode);
		}
	}

	public static String typeName(Object type) { return String.valueOf(type); }
	public static String nameOf(Object id) { return String.valueOf(id); }

	// databases
	/** Runs a query such as a WAL checkpoint and tells whether the database is still in a transaction. */
	public static boolean queryInTransaction(SupportSQLiteDatabase db, String sql) {
		// The cursor is closed at once and its rows are never read, so only the query's side
		// effect counts. The return value is the transaction state after the query, not a query
		// result.
		db.query(sql).close();
		return db.inTransaction();
	}

	public static boolean hasWalCheckpoint(SupportSQLiteDatabase db, String sql) { return queryInTransaction(db, sql); }
	public static boolean execWalCheckpoint(SupportSQLiteDatabase db, String sql) { return queryInTransaction(db, sql); }

	public static void execAll(SupportSQLiteDatabase db, String... statements) {
		// Runs the statements in the given order. One that throws stops the loop, and this method
		// does not undo the statements that already ran.
		for (String sql : statements) db.execSQL(sql);
	}

	public static void executeStatements(SupportSQLiteDatabase db, String... statements) { execAll(db, statements); }
}
