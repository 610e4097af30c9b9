/*
 * Creates and versions the SQLite database that holds a single product table with an integer key
 * and text columns for product id and version.
 */
package com.pelsavio.vpn.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VpnProductSqlHelper extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the database version.
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "ProductInfo.db";

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * This builds the statement CREATE TABLE product (_id INTEGER PRIMARY KEY,product_id
	 * TEXT,product_version TEXT ).
	 */
	private static final String SQL_CREATE_PRODUCT_TABLE = "CREATE TABLE "
			+ "product"
			+ " ("
			+ "_id"
			+ " INTEGER PRIMARY KEY"
			+ COMMA_SEP
			+ "product_id"
			+ TEXT_TYPE
			+ COMMA_SEP
			+ "product_version"
			+ TEXT_TYPE
			+ " )";

	public VpnProductSqlHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(SQL_CREATE_PRODUCT_TABLE);

	}

	/**
	 * This runs when DATABASE_VERSION is above the stored version; calling onCreate keeps the
	 * table definition in one place, and any existing product rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discard the data and start over
		db.execSQL("DROP TABLE IF EXISTS " + "product");
		onCreate(db);

	}
}
