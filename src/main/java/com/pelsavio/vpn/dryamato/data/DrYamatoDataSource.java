/*
 * Manages a SQLite database file kept in a yamato folder on external storage, with product, VPN
 * state, VPN host, bandwidth quota and feature tables. A caller constructs the source with a
 * Context, which goes into a static field that the static open helpers read, and then calls
 * open(). open() makes the folder and a JPEG icon file if they are absent, builds a
 * DatabaseHelper, picks a database handle and runs the schema upgrade. On API 21 and above,
 * handles come from Context.openOrCreateDatabase with write-ahead logging; below that, the helper
 * or SQLiteDatabase.openDatabase supplies them. Schema steps can be rerun: CREATE TABLE IF NOT
 * EXISTS plus ALTER TABLE statements whose failures are logged, not thrown.
 */
package com.pelsavio.vpn.dryamato.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import com.pelsavio.tmmspersonal.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrYamatoDataSource {
	public static final String DATABASE_NAME = "VPN.db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Root of external storage; the yamato folder, the icon and the database file all sit under
	 * it.
	 */
	public static final File DATABASE_FILE_PATH = Environment
			.getExternalStorageDirectory();
	public static final String YAMATO_FOLDER_PATH = DATABASE_FILE_PATH
			.getAbsolutePath() + File.separator + "yamato" + File.separator;
	public static final String TM_ICON_NAME = "PelsaVio.JPG";
	public static final String TM_ICON_PATH = YAMATO_FOLDER_PATH
			+ TM_ICON_NAME;
	/**
	 * Built from the same parts as YAMATO_FOLDER_PATH plus DATABASE_NAME, so the database lives
	 * beside the icon file.
	 */
	public static final String DATABASE_FULL_PATH = DATABASE_FILE_PATH
			.getAbsolutePath()
			+ File.separator
			+ "yamato"
			+ File.separator
			+ DATABASE_NAME;

	private DatabaseHelper mDbHelper;
	private final static String TAG = "DrYamatoDataSource";
	/**
	 * Static so the static helpers can reach it; it holds the Context from the most recent
	 * constructor call. While it is null, getDatabaseEnableWAL catches the resulting exception and
	 * returns null.
	 */
	private static Context mContext = null;
	private SQLiteDatabase mDatabase;
	private static final String COMMA_SEP = ",";
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String FLOAT_TYPE = " FLOAT";
	private static final String DATETIME_TYPE = " DATETIME";
	/**
	 * Already includes the three columns that the upgrade ALTERs add, with the same types and
	 * defaults, so fresh and upgraded product tables end up alike.
	 */
	private static final String SQL_CREATE_PRODUCT_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ ProductInfoEntry.TABLE_NAME
			+ " ("
			+ ProductInfoEntry._ID
			+ " INTEGER PRIMARY KEY,"
			+ ProductInfoEntry.COLUMN_NAME_PRODUCT_ID
			+ TEXT_TYPE
			+ COMMA_SEP
			+ ProductInfoEntry.COLUMN_NAME_PRODUCT_VERSION
			+ TEXT_TYPE
			+ COMMA_SEP
			+ ProductInfoEntry.COLUMN_NAME_IS_PRODUCT_ENABLE
			+ TEXT_TYPE
			+ COMMA_SEP
			+ ProductInfoEntry.COLUMN_NAME_IS_CLOUD_MODE
			+ INTEGER_TYPE
			+ " DEFAULT 0 "
			+ COMMA_SEP
			+ ProductInfoEntry.COLUMN_NAME_YAMATO_VERSIONE
			+ FLOAT_TYPE
			+ " DEFAULT 1.0 "
			+ COMMA_SEP
			+ ProductInfoEntry.COLUMN_NAME_PRODUCT_FEATURES
			+ INTEGER_TYPE
			+ " DEFAULT 0 " + ")";
	/**
	 * On a table built from SQL_CREATE_PRODUCT_TABLE this column already exists, so the ALTER
	 * fails there and upgradeDatabase moves on.
	 */
	private static final String upgradeAddIsCloudColumn = "ALTER TABLE "
			+ ProductInfoEntry.TABLE_NAME + " ADD COLUMN "
			+ ProductInfoEntry.COLUMN_NAME_IS_CLOUD_MODE + INTEGER_TYPE
			+ " DEFAULT 0 ";
	private static final String upgradeAddYamatoVersionColumn = "ALTER TABLE "
			+ ProductInfoEntry.TABLE_NAME + " ADD COLUMN "
			+ ProductInfoEntry.COLUMN_NAME_YAMATO_VERSIONE + FLOAT_TYPE
			+ " DEFAULT 1.0 ";
	private static final String upgradeAddProductFeaturesColumn = "ALTER TABLE "
			+ ProductInfoEntry.TABLE_NAME + " ADD COLUMN "
			+ ProductInfoEntry.COLUMN_NAME_PRODUCT_FEATURES + INTEGER_TYPE
			+ " DEFAULT 0 ";

	private static final String SQL_CREATE_VPN_STATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ VpnStateEntry.TABLE_NAME
			+ " ("
			+ VpnStateEntry._ID
			+ " INTEGER PRIMARY KEY,"
			+ VpnStateEntry.COLUMN_NAME_IS_VPN_ON
			+ INTEGER_TYPE
			+ " )";

	/**
	 * Each host row points through host_id at product.product_id; SQLite checks this only when
	 * foreign-key enforcement is on, and nothing here turns it on.
	 */
	private static final String SQL_CREATE_VPN_HOST_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ VpnServiceHostEntry.TABLE_NAME
			+ " ("
			+ VpnServiceHostEntry._ID
			+ " INTEGER PRIMARY KEY,"
			+ VpnServiceHostEntry.COLUMN_NAME_HOST_ID
			+ INTEGER_TYPE
			+ COMMA_SEP
			+ VpnServiceHostEntry.COLUMN_NAME_AUTH_KEY
			+ TEXT_TYPE
			+ COMMA_SEP
			+ "FOREIGN KEY("
			+ VpnServiceHostEntry.COLUMN_NAME_HOST_ID
			+ ")"
			+ " REFERENCES "
			+ ProductInfoEntry.TABLE_NAME
			+ "(" + ProductInfoEntry.COLUMN_NAME_PRODUCT_ID + ")" + " )";

	/**
	 * One row per product with current usage, maximum quota, last usage time and reset interval,
	 * linked to product.product_id.
	 */
	private static final String SQL_CREATE_VPN_PRODUCT_QUOTA = "CREATE TABLE IF NOT EXISTS "
			+ ProductBandwidth.TABLE_NAME
			+ " ("
			+ ProductBandwidth._ID
			+ " INTEGER PRIMARY KEY,"
			+ ProductBandwidth.COLUMN_NAME_PRODUCT_ID
			+ INTEGER_TYPE
			+ COMMA_SEP
			+ ProductBandwidth.COLUMN_NAME_CURRENT_USAGE
			+ FLOAT_TYPE
			+ COMMA_SEP
			+ ProductBandwidth.COLUMN_NAME_MAX_QUOTA
			+ FLOAT_TYPE
			+ COMMA_SEP
			+ ProductBandwidth.COLUMN_NAME_LAST_USAGE_TIME
			+ DATETIME_TYPE
			+ COMMA_SEP
			+ ProductBandwidth.COLUMN_NAME_RESET_INTERVAL
			+ FLOAT_TYPE
			+ COMMA_SEP
			+ "FOREIGN KEY("
			+ ProductBandwidth.COLUMN_NAME_PRODUCT_ID
			+ ")"
			+ " REFERENCES "
			+ ProductInfoEntry.TABLE_NAME
			+ "(" + ProductInfoEntry.COLUMN_NAME_PRODUCT_ID + ")" + " )";
	/**
	 * A single integer feature column that defaults to 0 when a row is inserted without it.
	 */
	private static final String SQL_CREATE_YAMATO_FEATURE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ YamatoCloudFeature.TABLE_NAME
			+ " ("
			+ YamatoCloudFeature._ID
			+ " INTEGER PRIMARY KEY,"
			+ YamatoCloudFeature.COLUMN_NAME_YAMATO_FEATURE
			+ INTEGER_TYPE
			+ " DEFAULT 0 " + ")";

	/**
	 * Only stores the Context; no file or database work happens until open().
	 */
	public DrYamatoDataSource(Context context) {
		mContext = context;
	}

	/**
	 * Each statement uses IF NOT EXISTS, so a rerun on a complete schema changes nothing; product
	 * comes first, before the tables whose foreign keys name it.
	 */
	static void createTables(SQLiteDatabase db) {
		Log.d(TAG, "[createTables] start createTables()");
		db.execSQL(SQL_CREATE_PRODUCT_TABLE);
		db.execSQL(SQL_CREATE_VPN_STATE_TABLE);
		db.execSQL(SQL_CREATE_VPN_HOST_TABLE);
		db.execSQL(SQL_CREATE_VPN_PRODUCT_QUOTA);
		db.execSQL(SQL_CREATE_YAMATO_FEATURE_TABLE);
	}

	/**
	 * A BitmapDrawable hands back its own bitmap; any other drawable is drawn at its intrinsic
	 * size onto a new ARGB_8888 bitmap. A drawable without an intrinsic size reports -1, and
	 * createBitmap throws for sizes that are not positive.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Opens the file at DATABASE_FULL_PATH with write-ahead logging, creating it if needed. Any
	 * failure, including a null mContext, is printed and gives null, so callers must check the
	 * result.
	 */
	static SQLiteDatabase getDatabaseEnableWAL() {
		SQLiteDatabase db = null;
		try {
			db = mContext.openOrCreateDatabase(DATABASE_FULL_PATH,
					SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * Write-ahead opening is used from API 21 upward; older devices take the plain open paths.
	 */
	static boolean isEnableWAL() {
		if (Build.VERSION.SDK_INT >= 21)
			return true;
		else
			return false;
	}

	/**
	 * Brings any existing file up to the full schema and can run any number of times. On WAL
	 * devices it opens its own WAL handle and uses that in place of the given db, falling back to
	 * db only when that open returns null.
	 */
	static void upgradeDatabase(SQLiteDatabase db) {
		Log.d(TAG, "upgradeDatabase>>>");
		SQLiteDatabase useDb = db;
		if (isEnableWAL()) {
			Log.d(TAG, "64 bit");
			SQLiteDatabase tmp = getDatabaseEnableWAL();
			if (tmp != null) {
				useDb = tmp;
			}
		}
		// Each step has its own try, so one failure does not skip the steps after it.
		try {
			createTables(useDb);
		} catch (Exception e) {
			e.toString();
			Log.e(TAG, e.toString());
		}
		// This table and the feature table are also in createTables. Repeating them here does
		// nothing if the first block finished, and retries them if it stopped at an earlier
		// statement.
		try {
			useDb.execSQL(SQL_CREATE_VPN_PRODUCT_QUOTA);
		} catch (Exception e) {
			e.toString();
			Log.e(TAG, e.toString());
		}
		try {
			useDb.execSQL(SQL_CREATE_YAMATO_FEATURE_TABLE);
		} catch (Exception e) {
			e.toString();
			Log.e(TAG, e.toString());
		}

		// Columns may already exist; a failing ALTER is only logged
		try {
			useDb.execSQL(upgradeAddIsCloudColumn);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		try {
			useDb.execSQL(upgradeAddYamatoVersionColumn);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		try {
			useDb.execSQL(upgradeAddProductFeaturesColumn);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Writes the icon only when no file exists. createNewFile claims the name, then a drawable
	 * resource is flattened to a bitmap, compressed to JPEG at quality 100 in memory and written
	 * in one call. If writing throws after the file is created, the file stays on disk, so later
	 * calls treat it as present.
	 */
	public void checkTmIcon() {
		File file = new File(TM_ICON_PATH);
		if (!file.exists()) {
			try {
				Log.d(TAG,
						"[checkTmIcon] PelsaVio icon not exist, ready to create icon");
				if (file.createNewFile()) {
					Bitmap bmp = drawableToBitmap(mContext.getResources()
							.getDrawable(R.drawable.abs__ab_transparent_light_holo));
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);
					fileOutputStream.write(stream.toByteArray());
					fileOutputStream.close();
				} else {
					Log.w(TAG, "[checkTmIcon] createNewFile() return false!");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "[checkTmIcon] PelsaVio icon exist");
		}
	}

	/**
	 * Creates the yamato folder with any missing parents, then checks the icon. A failed mkdirs is
	 * only logged; the icon step still runs, and its createNewFile then throws an IOException that
	 * is caught.
	 */
	public void checkYamatoFolder() {
		File file = new File(YAMATO_FOLDER_PATH);
		if (!file.exists()) {
			if (file.mkdirs()) {
				Log.d(TAG, "[open] mkdirs success");
			} else {
				Log.w(TAG, "[open] mkdirs failed");
			}
		}
		checkTmIcon();
	}

	/**
	 * Clearing the helper means the next open() builds a new helper and runs the upgrade again.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/**
	 * Returns a new handle on each call rather than mDatabase. Below API 21 it opens read-write
	 * without the create flag, so a missing file throws, is caught, and gives null; synchronized
	 * only orders calls on the same instance.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		if (isEnableWAL()) {
			db = getDatabaseEnableWAL();
		} else {
			try {
				db = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return db;
	}

	/**
	 * Must follow construction, since it reads the static context. The folder and icon check runs
	 * on every call, but the helper, handle and upgrade run only on the first call after
	 * construction or close().
	 */
	public DrYamatoDataSource open() {
		Log.d(TAG, "[open] start open DB");
		checkYamatoFolder();
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(mContext);
			// On API 21 and above the helper's own getWritableDatabase is not called here, so its
			// onCreate does not run on this path; the upgrade call below creates the tables
			// instead.
			if (isEnableWAL()) {
				mDatabase = getDatabaseEnableWAL();
			} else {
				mDatabase = mDbHelper.getWritableDatabase();
			}
			// Always run the schema upgrade so missing tables/columns are added
			mDbHelper.onUpgrade(mDatabase, 0, 0);
		}
		return this;
	}

	/**
	 * Its name is an absolute path, so SQLiteOpenHelper opens the file in the yamato folder rather
	 * than in the app's private database directory.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_FILE_PATH + File.separator + "yamato"
					+ File.separator + DATABASE_NAME, null, DATABASE_VERSION);
			Log.w(TAG, "DatabaseHelper");
		}

		private void updateColumns(SQLiteDatabase db) {

		}

		/**
		 * On API 21 and above the tables go into a separate WAL handle on the same path rather
		 * than into db; below that they go into db. Errors are printed and swallowed, so a failed
		 * create does not stop the helper from finishing its open.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "[DatabaseHelper][onCreate] start onCreate()");
			try {

				if (isEnableWAL()) {
					Log.d(TAG, "64 bit");
					SQLiteDatabase tmp = getDatabaseEnableWAL();
					Log.d(TAG, "[DatabaseHelper][onCreate] get database success");
					if (tmp != null) {
						try {
							createTables(tmp);
							Log.d(TAG,
									"[DatabaseHelper][onCreate] create tables");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					if (db != null) {
						createTables(db);
					} else {
						Log.w(TAG,
								"[DatabaseHelper][onCreate] database is null");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
		}

		/**
		 * Ignores both version numbers and always runs the full repeatable upgrade; open() calls
		 * it directly with 0 and 0.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "[DatabaseHelper][onUpgrade] Upgrading database from version "
					+ oldVersion + " to " + newVersion);
			upgradeDatabase(db);
		}
	}

	/**
	 * Column names for the bandwidth quota table; _ID comes from BaseColumns and is its INTEGER
	 * PRIMARY KEY.
	 */
	public static abstract class ProductBandwidth implements BaseColumns {
		public static final String TABLE_NAME = "product_bandwidth";
		public static final String COLUMN_NAME_CURRENT_USAGE = "current_usage";
		public static final String COLUMN_NAME_MAX_QUOTA = "max_quota";
		public static final String COLUMN_NAME_LAST_USAGE_TIME = "last_usage_time";
		public static final String COLUMN_NAME_PRODUCT_ID = "product_id";
		public static final String COLUMN_NAME_RESET_INTERVAL = "reset_interval";
	}

	/**
	 * Column names for the product table, which the two foreign keys reference through product_id.
	 */
	public static abstract class ProductInfoEntry implements BaseColumns {
		public static final String TABLE_NAME = "product";
		public static final String COLUMN_NAME_PRODUCT_ID = "product_id";
		public static final String COLUMN_NAME_PRODUCT_VERSION = "product_version";
		public static final String COLUMN_NAME_IS_PRODUCT_ENABLE = "is_product_enable";
		public static final String COLUMN_NAME_IS_CLOUD_MODE = "is_cloud_mode";
		public static final String COLUMN_NAME_YAMATO_VERSIONE = "yamato_version";
		public static final String COLUMN_NAME_SUBTITLE = "subtitle";
		public static final String COLUMN_NAME_PRODUCT_FEATURES = "product_features";
	}

	/**
	 * Column names for the VPN host table, which stores an auth key per host_id.
	 */
	public static abstract class VpnServiceHostEntry implements BaseColumns {
		public static final String TABLE_NAME = "vpn_host";
		public static final String COLUMN_NAME_HOST_ID = "host_id";
		public static final String COLUMN_NAME_AUTH_KEY = "auth_key";
	}

	/**
	 * Column names for the VPN state table, which has one integer on/off column.
	 */
	public static abstract class VpnStateEntry implements BaseColumns {
		public static final String TABLE_NAME = "vpn_state";
		public static final String COLUMN_NAME_IS_VPN_ON = "is_vpn_on";
	}

	/**
	 * Column names for the feature table created by SQL_CREATE_YAMATO_FEATURE_TABLE.
	 */
	public static abstract class YamatoCloudFeature implements BaseColumns {
		public final static String TABLE_NAME = "yamato_features";
		public final static String COLUMN_NAME_YAMATO_FEATURE = "yamato_feature";
	}
}
