/*
 * Keeps two SQLite tables of Wi-Fi networks, one trusted and one untrusted, and each row holds an
 * SSID, a BSSID and an integer auth type. Each table has its own matching set of add, delete,
 * lookup and list methods. Adding first checks the row count against a 500-row cap through
 * isExceedLimit, then looks for a row with the same BSSID, and only then inserts, reporting the
 * outcome as a numeric code. Listing returns only rows whose auth type is above zero, so rows
 * stored with auth type 0 still count toward the cap and the duplicate check but are never listed.
 */
package com.pelsavio.vpn.cloud.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class SSIDManager extends SQLiteOpenHelper {
    private static final String pref = "SSID_PREF";
    private static final String TAG = "SSID";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "wifi_ssid";
    private static final String TABLE_TRUST_SSID = "trust_ssid";
    private static final String TABLE_NON_TRUST_SSID = "non_trust_ssid";
    private static final String KEY_ID = "id";
    private static final String KEY_SSID_NAME = "ssid_name";
    private static final String KEY_BSSID_NAME = "bssid_name";
    private static final String KEY_AUTH_TYPE = "auth_type";
    /**
     * Per-table row cap: isExceedLimit reports full once the count reaches 500, so the add methods
     * stop inserting at 500 rows.
     */
    private static final int MAX = 500;

    public SSIDManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declaring id as INTEGER PRIMARY KEY makes SQLite assign it when an insert leaves it out,
        // which the add methods do. IF NOT EXISTS keeps this from failing when onUpgrade calls it
        // again.
        String CREATE_TRUST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TRUST_SSID + "(" + KEY_ID
                + " INTEGER PRIMARY KEY," + KEY_SSID_NAME + " TEXT," + KEY_BSSID_NAME + " TEXT,"
                + KEY_AUTH_TYPE+ " INTEGER DEFAULT 0)";

        String CREATE_NON_TRUST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NON_TRUST_SSID + "(" + KEY_ID
                + " INTEGER PRIMARY KEY," + KEY_SSID_NAME + " TEXT," + KEY_BSSID_NAME + " TEXT,"
                + KEY_AUTH_TYPE+ " INTEGER DEFAULT 0)";

        db.execSQL(CREATE_TRUST_TABLE);
        db.execSQL(CREATE_NON_TRUST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables before recreating them, so every stored trusted and
        // untrusted entry is lost.
        String DROP_TRUST_TABLE = "DROP TABLE IF EXISTS " + TABLE_TRUST_SSID;
        String DROP_NON_TRUST_TABLE = "DROP TABLE IF EXISTS " + TABLE_NON_TRUST_SSID;
        db.execSQL(DROP_TRUST_TABLE);
        db.execSQL(DROP_NON_TRUST_TABLE);
        onCreate(db);
    }

    // Result codes: 0 added, 1 insert failed, 2 already listed, 4 list full
    public long addTrustBSSID(WiFiInfoObject wifiInfoObject){
        Log.d(TAG, "add addTrustBSSID:" + wifiInfoObject.bssid);


        // The cap is checked before the duplicate check, so a full list returns 4 even for a BSSID
        // that is already listed.
        if(isExceedLimit(TABLE_TRUST_SSID))
            return 4;

        // Duplicates are judged by BSSID alone; the same SSID with a different BSSID is inserted
        // as a new row.
        long result = isBSSIDExistInTrustList(wifiInfoObject) ? 2 : 0;

        if(result == 0){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_SSID_NAME, wifiInfoObject.ssid);
            values.put(KEY_BSSID_NAME, wifiInfoObject.bssid);
            values.put(KEY_AUTH_TYPE, wifiInfoObject.authType);

            // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so only
            // the failure changes the code, to 1.
            if(db.insert(TABLE_TRUST_SSID, null, values) == -1){
                result = 1;
            }
            db.close();
        }


        return result;
    }

    // Returns the number of deleted rows, or 3 when nothing was deleted
    public long deleteTrustWifiObj(String bssid) {
        SQLiteDatabase db = getWritableDatabase();

        // delete returns the count of rows whose bssid_name equals the argument, matched exactly.
        long result = db.delete(TABLE_TRUST_SSID, KEY_BSSID_NAME + " = ?",
                new String[] { bssid });

        // A zero count becomes 3, so deleting a BSSID that is not stored returns 3 instead of 0.
        if(result <= 0){
            result = 3;
        }

        Log.d(TAG, "deleteTrustWifiObj result:" + result);
        db.close();
        return result;
    }

    public boolean isBSSIDExistInTrustList(WiFiInfoObject wifiInfoObject){
        boolean result = false;

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null bssid into the text "null", so a null BSSID only matches a
        // row that stores that text.
        Cursor cursor = db.query(TABLE_TRUST_SSID, new String[] { KEY_ID,
                        KEY_SSID_NAME, KEY_BSSID_NAME, KEY_AUTH_TYPE }, KEY_BSSID_NAME + "=?",
                new String[] { String.valueOf(wifiInfoObject.bssid) }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Any matching row, counted by getCount, marks the BSSID as listed.
            int rowCount = cursor.getCount();

            if(rowCount > 0)
                result = true;
        }

        Log.d(TAG, "isBSSIDExistInTrustList bssid:" + wifiInfoObject.bssid + ", result:" + result);
        return result;
    }

    public ArrayList getAllTrustWifiObjList() {
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList mediaList = new ArrayList<WiFiInfoObject>();

        try {
            // The auth_type > 0 filter leaves out rows saved with the default or a zero auth type.
            String SQL = "SELECT * FROM " + TABLE_TRUST_SSID + " where " + KEY_AUTH_TYPE + " > 0 ";
            Log.d(TAG, "SSID getAllTrustWifiObjList SQL:" + SQL);

            db = getReadableDatabase();
            c = db.rawQuery(SQL, null);

            if (c.moveToFirst()) {
                do {
                    WiFiInfoObject obj = new WiFiInfoObject();
                    // Columns are read by position, which relies on SELECT * returning the
                    // creation order: id, ssid_name, bssid_name, auth_type.
                    obj._id = c.getInt(0);
                    obj.ssid = c.getString(1);
                    obj.bssid = c.getString(2);
                    obj.authType = c.getInt(3);
                    mediaList.add(obj);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any exception is swallowed, and the rows gathered before it are still returned.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return mediaList;
    }

    // Result codes: 0 added, 1 insert failed, 2 already listed, 4 list full
    public long addUntrustBSSID(WiFiInfoObject wifiInfoObject){
        Log.d(TAG, "add addUntrustBSSID:" + wifiInfoObject.bssid);

        // Same flow and codes as addTrustBSSID, but against the untrusted table, which has its own
        // 500-row cap.
        if(isExceedLimit(TABLE_NON_TRUST_SSID))
            return 4;

        long result = isBSSIDExistInUntrustList(wifiInfoObject) ? 2 : 0;

        if(result == 0){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_SSID_NAME, wifiInfoObject.ssid);
            values.put(KEY_BSSID_NAME, wifiInfoObject.bssid);
            values.put(KEY_AUTH_TYPE, wifiInfoObject.authType);

            if(db.insert(TABLE_NON_TRUST_SSID, null, values) == -1){
                result = 1;
            }
            db.close();
        }


        return result;
    }

    public boolean isExceedLimit(String table){
        // The table name is concatenated into the SQL, so only the table-name constants of this
        // class should be passed.
        String countQuery = "SELECT count(*) FROM " + table;
        Log.d(TAG, "isExceedLimitL:" + countQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement s = db.compileStatement(countQuery);
        // simpleQueryForLong reads the single count(*) value; for example, 499 rows gives false
        // and 500 gives true.
        long count = s.simpleQueryForLong();
        boolean result = (count >= MAX);

        Log.d(TAG, "isExceedLimitL count:" + count + " result:" + result);


        return result;
    }

    // Returns the number of deleted rows, or 3 when nothing was deleted
    public long deleteUntrustWifiObj(String bssid) {
        SQLiteDatabase db = getWritableDatabase();

        long result = db.delete(TABLE_NON_TRUST_SSID, KEY_BSSID_NAME + " = ?",
                new String[] { bssid });

        // As in deleteTrustWifiObj, a zero count is reported as 3.
        if(result <= 0){
            result = 3;
        }

        Log.d(TAG, "deleteUntrustWifiObj result:" + result);

        db.close();
        return result;
    }

    public boolean isBSSIDExistInUntrustList(WiFiInfoObject wifiInfoObject){
        boolean result = false;

        SQLiteDatabase db = this.getReadableDatabase();
        // Lookup is by BSSID only, with the same null-to-"null" conversion as the trusted lookup.
        Cursor cursor = db.query(TABLE_NON_TRUST_SSID, new String[] { KEY_ID,
                        KEY_SSID_NAME, KEY_BSSID_NAME, KEY_AUTH_TYPE }, KEY_BSSID_NAME + "=?",
                new String[] { String.valueOf(wifiInfoObject.bssid) }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int rowCount = cursor.getCount();

            if(rowCount > 0)
                result = true;
        }

        Log.d(TAG, "isBSSIDExistInUntrustList bssid:" + wifiInfoObject.bssid + ", result:" + result);
        return result;
    }

    public ArrayList getAllUntrustWifiObjList() {
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList mediaList = new ArrayList<WiFiInfoObject>();

        try {
            // The same auth_type > 0 filter applies to the untrusted list.
            String SQL = "SELECT * FROM " + TABLE_NON_TRUST_SSID + " where " + KEY_AUTH_TYPE + " > 0 ";
            Log.d(TAG, "SSID getAllUntrustWifiObjList SQL:" + SQL);

            db = getReadableDatabase();
            c = db.rawQuery(SQL, null);

            if (c.moveToFirst()) {
                do {
                    WiFiInfoObject obj = new WiFiInfoObject();
                    obj._id = c.getInt(0);
                    obj.ssid = c.getString(1);
                    obj.bssid = c.getString(2);
                    obj.authType = c.getInt(3);
                    mediaList.add(obj);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return mediaList;
    }

    /**
     * Plain row holder. _id is filled only when a row is read back; the add methods never write
     * it.
     */
    public static class WiFiInfoObject {
        public int _id;
        public String ssid;
        public String bssid;
        public int authType;

        public WiFiInfoObject(){
        }

        public WiFiInfoObject(String ssid, String bssid, int authType)
        {
            this.ssid = ssid;
            this.bssid = bssid;
            this.authType = authType;
        }
    }
}
