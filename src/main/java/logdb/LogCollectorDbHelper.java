package logdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The support tool's database of upload tokens that the log collector hands back, with their time. */
public class LogCollectorDbHelper extends SQLiteOpenHelper {
	public static final String TABLE_TOKEN = "token";

	public LogCollectorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TOKEN
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, token TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKEN);
		onCreate(db);
	}

	/** Stores a token; the row id, or -1 when it could not be written. */
	public synchronized long addToken(long time, String token) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("token", token);
		return getWritableDatabase().insert(TABLE_TOKEN, null, values);
	}
}
