/*
 * Stores and reads VPN product records in a SQLite database reached through VpnSqliteHelper,
 * across the tables product, vpn_host, vpn_state and yamato_features. One shared adapter is
 * created through getInstance and initialize, and initialize also creates the static DBUtils that
 * encodes and decodes each product's is_product_enable value using its package name. Most methods
 * get a fresh database handle, run one query or write, and close the cursor and the handle before
 * returning. The reading methods return false, 0, null or an empty list when the handle is null,
 * and most also do so when SQLiteException is thrown. Higher-level methods query for an existing
 * row and then choose between insert and update. The vpn_host table holds the product _id of the
 * current owner, which getVPNOwner resolves to a ProductInfo through getVpnInfoById.
 */
package com.pelsavio.vpn.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.pelsavio.vpn.utils.DBUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class VpnSqliteAdapter {

	/**
	 * Log tag for most methods here; some methods log under "VpnDB" or "YAMATO_1.5" instead.
	 */
	private static final String TAG_DB = "VPN_DB";
	/**
	 * Static and set only by initialize, so every method that encodes or decodes a product status
	 * needs initialize to have run at least once in the process.
	 */
	private static DBUtils dbUtils;
	/**
	 * Source of the readable and writable handles; each method closes the handle it obtained
	 * before returning.
	 */
	private VpnSqliteHelper mVpnSqlHelper;
	/**
	 * The single adapter handed out by getInstance; assigned only inside the synchronized
	 * initialize.
	 */
	private static VpnSqliteAdapter adapter;
	/**
	 * Parsed once when the class loads; a version string that is not a float makes
	 * Float.parseFloat throw and class initialization fail. It is written to
	 * product.yamato_version whenever a product is enabled.
	 */
	private static final float YAMATO_VERSION = Float.parseFloat(VersionInfo.getVersionNo());

	/**
	 * Creates only the helper. It does not set dbUtils, so an adapter built directly still depends
	 * on initialize having been called.
	 */
	public VpnSqliteAdapter(Context c) {
		mVpnSqlHelper = new VpnSqliteHelper(c);
	}
	
	/**
	 * Closes only a non-null cursor that is still open, so callers can run it on every path,
	 * whether the query failed, returned nothing, or the cursor was already closed.
	 */
	private void checkCursorClosed(Cursor c) {
		if (null != c && !c.isClosed()) {
			c.close();
		}
	}

	/**
	 * The null check runs without a lock. initialize is synchronized and checks again, so only the
	 * first caller constructs the adapter.
	 */
	public static VpnSqliteAdapter getInstance(Context mContext) {
		if (adapter == null)
			initialize(mContext);
		return adapter;
	}

	/**
	 * Repeated calls do nothing once both fields are set. The context from the first call is the
	 * one given to both constructors.
	 */
	public static synchronized void initialize(Context mContext) {
		if (adapter == null)
			adapter = new VpnSqliteAdapter(mContext);
		if (dbUtils == null) {
			dbUtils = new DBUtils(mContext);
		}
	}
	
	/**
	 * Sets yamato_version on the product row whose product_id equals pkg_name. If no row matches,
	 * update changes nothing and no error is raised.
	 */
	private void updateYamatoVersion(String pkg_name, float versionCode) {
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null != sqlDB) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("yamato_version", versionCode);
				sqlDB.update("product", updateValues,
						"product_id = ?", new String[] { String.valueOf(pkg_name) });
				sqlDB.close();
			} finally {
				sqlDB.close();
			}
		}
	}	
	
	/**
	 * Forwards to the helper's column change; does nothing if the helper is absent.
	 */
	public void alterTableColumn() {
		if (mVpnSqlHelper != null) {
			mVpnSqlHelper.alterTableColumns();
		}
	}
	
	/**
	 * Returns true when the given table has at least one row whose field equals value, and false
	 * when the handle is null or no row matches. If SQLiteException is thrown, the initial true is
	 * returned. Table and column names are joined into the SQL text, so only fixed identifiers
	 * belong there; value is bound as a parameter. featuresValue is not read.
	 */
	public synchronized boolean checkFeaturesDataAlready(String pkgName,
			String field, String value, boolean featuresValue) {
		boolean result = true;
		Log.v(TAG_DB, ">>> checkIsDataAlreadyInDBorNot <<<");
		Log.v(TAG_DB, ">>> prepare getReadableDatabase <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return false;
		}

		if (sqlDB.isOpen())
			Log.v(TAG_DB, ">>> isOpen() <<<");
		else
			Log.v(TAG_DB, ">>> isClose() <<<");

		if (sqlDB.isReadOnly()) {
			Log.v(TAG_DB, ">>> isReadOnly <<<");
		}
		
		Cursor c = null;
		String query = "Select * from " + pkgName + " where " + field + "=?";
		try {
			// String.valueOf on a null value gives the text "null", so a null argument matches
			// rows holding that literal string rather than SQL NULL.
			c = sqlDB.rawQuery(query, new String[] { String.valueOf(value) });
			if (null != c && !c.isClosed()) {
				Log.d("VpnDB", "cursor.getCount():" + c.getCount());
				if (c.getCount() <= 0) {
					result = false;
				}
				c.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);

		sqlDB.close();
		return result;
	}

	/**
	 * The same row-exists test as checkFeaturesDataAlready. setEnableProduct2DB and
	 * writeVersion2Db use it to choose insert or update on product.product_id. A null handle gives
	 * false, and a SQLiteException leaves the initial true.
	 */
	public synchronized boolean checkIsDataAlreadyInDBorNot(String pkgName,
			String field, String value) {
		boolean result = true;
		Log.v(TAG_DB, ">>> checkIsDataAlreadyInDBorNot <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return false;
		}

		if (sqlDB.isOpen())
			Log.v(TAG_DB, ">>> isOpen() <<<");
		else
			Log.v(TAG_DB, ">>> isClose() <<<");

		if (sqlDB.isReadOnly()) {
			Log.v(TAG_DB, ">>> isReadOnly <<<");
		}
		Cursor c = null;

		String query = "Select * from " + pkgName + " where " + field + "=?";
		try {
			c = sqlDB.rawQuery(query, new String[] { String.valueOf(value) });
			if (null != c && !c.isClosed()) {
				Log.d("VpnDB", "cursor.getCount():" + c.getCount());
				if (c.getCount() <= 0) {
					result = false;
				}
				c.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);

		sqlDB.close();
		return result;
	}

	/**
	 * Returns true for an empty table or a null handle, and false once any row exists.
	 * updateVPNConnectState relies on this to keep vpn_state at one row.
	 */
	public synchronized boolean checkTableEmpty(String table) {
		boolean result = true;
		Log.v(TAG_DB, ">>> checkTableEmpty <<<");
		Cursor c = null;
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return true;
		}

		String query = "Select * from " + table;
		try {
			c = sqlDB.rawQuery(query, null);
			if (null != c && !c.isClosed()) {
				Log.v("VpnDB", "cursor.getCount():" + c.getCount());
				if (c.getCount() > 0) {
					result = false;
				}
				c.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);
		sqlDB.close();
		return result;
	}

	/**
	 * By the code, returns false when the table has rows, true when it has none, and false when
	 * the handle is null. Callers must read the result that way round.
	 */
	public synchronized boolean checkTableHasRecords(String pkgName) {
		boolean result = true;
		Log.v(TAG_DB, ">>> checkTableHasRecords <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return false;
		}

		Cursor c = null;
		String query = "Select * from " + pkgName;
		try {
			c = sqlDB.rawQuery(query, null);
			if (null != c && !c.isClosed()) {
				Log.v("VpnDB", "cursor.getCount():" + c.getCount());
				if (c.getCount() > 0) {
					result = false;
				}
				c.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);

		sqlDB.close();
		return result;

	}

	/**
	 * Deletes every vpn_host row, so getVPNOwner afterwards finds no host id and returns null.
	 */
	public synchronized void deleteVPNOwner() {
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null != sqlDB) {
			sqlDB.delete("vpn_host", null, null);
			sqlDB.close();
		}
	}

	/**
	 * Returns column 1 of the first yamato_features row as the feature value. It returns 0 when
	 * the handle is null, the table is empty, or any exception is caught.
	 */
	public synchronized int getCloudFeaures() {
		int result = 0;
		Log.d("YAMATO_1.5", "getCloudFeatures");
		SQLiteDatabase sqlDB =null;
		Cursor c = null;
		sqlDB = mVpnSqlHelper.getReadableDatabase();
			if (null == sqlDB) {
			Log.d("YAMATO_1.5", "getCloudFeatures, sqldb is null, return 0");
			return 0;
		}

		String query = "Select * from yamato_features";

		try {
			c = sqlDB.rawQuery(query, null);
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				Log.i("YAMATO_1.5", "cursor.getCount():" + c.getCount());
				c.getInt(0);
				result = c.getInt(1);
				Log.i("YAMATO_1.5", "features:" + result);
				c.close();
			} else {
				Log.v("YAMATO_1.5", "cursor is null!");
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);
		sqlDB.close();
		return result;
	}
	
	/**
	 * Finds the product row by product_id and reads it by position: 0 id, 1 package name, 2
	 * version, 3 encoded status, 4 cloud flag. Returns null when no row matches, the handle is
	 * null, or an exception is caught.
	 */
	public synchronized ProductInfo getCurrentProductInfo(String productId) {		
		ProductInfo pInfo = null;
		Log.v(TAG_DB, ">>> getCurrentProductInfo [" + productId + "]<<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return pInfo;
		}

		String query = "Select * from product where product_id=?";
		Cursor c = null;
		try {
			c = sqlDB.rawQuery(query, new String[] { String.valueOf(productId) });
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				pInfo = new ProductInfo();
				Log.d("VPN_DB", "cursor.getCount():" + c.getCount());
				int id = c.getInt(0);
				String pkgName = c.getString(1);
				String version = c.getString(2);
				String status = c.getString(3);
				pInfo._id = id;
				pInfo.productName = pkgName;
				pInfo.version = version;
				// The status is decoded with the package name read from the row, so the same name
				// must be used when encoding.
				pInfo.isEnable = dbUtils.getDecryptStatusString(pkgName, status);
				// Cloud mode is true only when the column holds exactly 1; 0, any other number, or
				// NULL read as 0 give false.
				pInfo.isCloudMode = (1 == c.getInt(4))?true:false;
				c.close();
			} else {
				Log.d("VPN_DB", "cursor is null!");
				pInfo = null;
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);
		sqlDB.close();
		return pInfo;
	}

	/**
	 * Returns the decoded status for product_id pkgName; false when the row is missing or the
	 * handle is null. The argument is used for decoding, and it equals column 1 because the query
	 * matched on it.
	 */
	public synchronized boolean getProductEnableFromDB(String pkgName) {
		boolean result = false;
		Log.v(TAG_DB, ">>> getProductEnableFromDB pkgName [" + pkgName
				+ "]<<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return result;
		}

		Cursor c = null;

		try {
			String query = "Select * from product where product_id=?";
			c = sqlDB.rawQuery(query, new String[] { String.valueOf(pkgName) });
			Log.v(TAG_DB, "getProductEnableFromDB query[" + query + "]");

			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				String pkg = c.getString(1);
				String status = c.getString(3);

				result = dbUtils.getDecryptStatusString(pkgName, status);

				Log.v(TAG_DB, " pkg[" + pkg + "] enable[" + result + "]");
				c.close();
			} else {
				Log.d(TAG_DB, "getProductEnableFromDB cusor <= 0");
				result = false;
			}

			sqlDB.close();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			sqlDB.close();
		}
		checkCursorClosed(c);
		return result;
	}

	/**
	 * Returns a raw ArrayList holding one ProductInfo per product row, in cursor order. It returns
	 * an empty list when the handle is null or the table is empty.
	 */
	public synchronized ArrayList getProductList() {
		Log.v(TAG_DB, ">>> getProductList <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		ArrayList pInfoList = new ArrayList();

		if (null == sqlDB) {
			Log.v(TAG_DB, "db is null !!!");
			return pInfoList;
		}

		String query = "Select * from product";

		Cursor c = null;
		try {
			c = sqlDB.rawQuery(query, null);
			// _id is not filled in this loop and stays 0 in every element. Code that needs the id
			// must use getVpnInfoById or getVersionInfoFromDb.
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				do {
					ProductInfo pInfo = null;
					String pkgName = c.getString(1);
					String version = c.getString(2);
					String status = c.getString(3);
					pInfo = new ProductInfo();
					pInfo.productName = pkgName;
					pInfo.version = version;
					pInfo.isEnable = dbUtils.getDecryptStatusString(pkgName, status);
					pInfo.isCloudMode = (1 == c.getInt(4))?true:false;
					pInfo.yamatoVersion = c.getFloat(5);
					// These two columns are looked up by name rather than position. If the loop
					// throws anything, the catch blocks return the products added so far.
					pInfo.productCode = c.getInt(c.getColumnIndex("product_code"));
					pInfo.features = c.getInt(c.getColumnIndex("product_features"));
					pInfoList.add(pInfo);
				} while (c.moveToNext());
				c.close();
			}
			checkCursorClosed(c);
			sqlDB.close();
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDB.close();
		}
		checkCursorClosed(c);
		return pInfoList;
	}
	
	/**
	 * Keeps enabled products whose cloud flag equals isCloudMode. XOR is false only for equal
	 * flags: with isCloudMode true, a cloud product gives true^true=false and is kept, while a
	 * local one gives true and is dropped.
	 */
	public synchronized ArrayList getProductListByVPNMode(boolean isCloudMode) {
		ArrayList list = new ArrayList();
		ArrayList pInfoList = getProductList();
		for (Object obj : pInfoList) {
			if (obj instanceof ProductInfo) {
				ProductInfo pInfo = (ProductInfo) obj;
				if ((pInfo.isCloudMode ^ isCloudMode) == false && pInfo.isEnable) {
					list.add(pInfo);
				}
			}
		}
		return list;
	}
	
	public synchronized float getProductTotalUsageQuota() {
		return 0.0f;
	}

	/**
	 * Returns the enabled product with the highest dot-separated version, or null when the table
	 * is empty, the handle is null, or SQLiteException is thrown. If rows exist but none is
	 * enabled, it returns an object with id 0, null package and version, and enable 0.
	 */
	public synchronized TmVPNVersionInfo getTopVersionProduct() {
		Log.v(TAG_DB, ">>> geTopVersionProduct <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return null;
		}

		TmVPNVersionInfo verInfo = new TmVPNVersionInfo();
		Cursor c = null;
		try {
			String query = "Select * from product";
			c = sqlDB.rawQuery(query, null);
			if (null != c && !c.isClosed()) {
				if (c.getCount() > 0) {
					Log.d(TAG_DB, "Cursor count:" + c.getCount());
					c.moveToFirst();
					String maxName = null;
					String maxVer = null;
					int maxId = 0;
					int enable = 0;

					do {
						int id = c.getInt(0);
						String name = c.getString(1);
						String ver = c.getString(2);
						String status = c.getString(3);
						int en = (dbUtils.getDecryptStatusString(name, status)? 1 : 0);
						if (en == 1) {
							// The first enabled row becomes the current top without any
							// comparison.
							if (maxName == null && maxVer == null) {
								enable = en;
								maxName = name;
								maxVer = ver;
								maxId = id;
							} else {
								// split takes a regex, so the dot is escaped. Each part is parsed
								// as an int, and a non-numeric part throws NumberFormatException,
								// which this method does not catch.
								String[] nowV = ver.split("\\.");
								String[] topV = maxVer.split("\\.");
								// Only the parts both versions share are compared. For "2.10.1"
								// against top "2.9", parts 0 are equal and 10>9 replaces the top.
								// For "2.9.1" against "2.9", no part differs, so the earlier row
								// stays on top.
								int loopC = (topV.length >= nowV.length) ? nowV.length
										: topV.length;
								Log.d(TAG_DB, "size: " + loopC);
								// compare version parts from the most significant one
								for (int i = 0; i < loopC; i++) {
									Log.d(TAG_DB, "curVer" + "[" + i + "]=>"
											+ nowV[i] + " topVer" + "[" + i
											+ "]=>" + topV[i]);
									if (Integer.parseInt(nowV[i]) > Integer
											.parseInt(topV[i])) {
										enable = en;
										maxName = name;
										maxVer = ver;
										maxId = id;
										break;
									}
									if (Integer.parseInt(nowV[i]) < Integer
											.parseInt(topV[i])) {
										break;
									}
								}
							}
						}
					} while (c.moveToNext());
					verInfo.setId(maxId);
					verInfo.setPkg(maxName);
					verInfo.setVersion(maxVer);
					verInfo.setEnable(enable);
					c.close();
					sqlDB.close();

					return verInfo;
				} else {
					checkCursorClosed(c);
				}
			} else {
				Log.d(TAG_DB, "Cursor is null or closed");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);
		sqlDB.close();
		return null;
	}

	/**
	 * Takes the host id from column 1 of the first vpn_host row; the column loop only logs names.
	 * With no row, id stays -1, and getVpnInfoById returns null for any id of 0 or less.
	 */
	public synchronized ProductInfo getVPNOwner() {
		Log.v(TAG_DB, ">>> getCurrentOwner <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return null;
		}
		int id = -1;
		Cursor c = null;
		try {
			c = sqlDB.rawQuery("Select * from vpn_host",
					null);
			if (null != c && c.getCount() > 0) {
				String column = null;
				for (int i = 0; i < c.getColumnCount(); i++) {
					column = c.getColumnName(i);
					Log.v(TAG_DB, "Column " + i + " name:" + column);
				}

				c.moveToFirst();
				id = c.getInt(1);
				c.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);
		sqlDB.close();
		return getVpnInfoById(id);
	}

	/**
	 * Returns id, package name and version for the product row matching pkgName, or null when none
	 * matches, the handle is null, or SQLiteException is thrown. Both owner-insert and
	 * owner-update methods use it to turn a package name into an _id.
	 */
	public synchronized TmVPNVersionInfo getVersionInfoFromDb(String pkgName) {
		Log.v(TAG_DB, ">>> getVersionInfoFromDb : " + pkgName + "<<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB)
			return null;
		Cursor c = null;

		try {
			String query = "Select * from product where product_id=?";
			c = sqlDB.rawQuery(query, new String[] { String.valueOf(pkgName) });

			if (null != c && c.getCount() > 0) {
				TmVPNVersionInfo info = new TmVPNVersionInfo();
				c.moveToFirst();
				int id = c.getInt(0);
				String pkg = c.getString(1);
				String version = c.getString(2);
				info.setId(id);
				info.setPkg(pkg);
				info.setVersion(version);

				c.close();
				sqlDB.close();
				return info;
			}

		} catch (android.database.sqlite.SQLiteException sqliteException) {
			Log.d(TAG_DB, "[getVersionInfoFromDb]: "
					+ sqliteException.toString());
			sqliteException.printStackTrace();
		}
		checkCursorClosed(c);
		sqlDB.close();
		return null;
	}

	/**
	 * Ids of 0 or less return null without opening the database; this is how getVPNOwner's -1
	 * becomes "no owner". The id is an int, so joining it into the query adds only digits. This
	 * method also fills yamatoVersion from column 5.
	 */
	public synchronized ProductInfo getVpnInfoById(int id) {
		ProductInfo pInfo = null;
		Log.v(TAG_DB, ">>> getVpnInfoById id[" + id + "]<<<");

		if (id > 0 ) {
			SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
			if (null == sqlDB) {
				return pInfo;
			}

			String query = "Select * from product where _id=" + id;
			Cursor c = null;
			Log.v(TAG_DB, "query: " + query);
			try {
				c = sqlDB.rawQuery(query, null);
				if (null != c && c.getCount() > 0) {
					c.moveToFirst();
					pInfo = new ProductInfo();
					Log.d(TAG_DB, "cursor.getCount():" + c.getCount());
					int _id = c.getInt(0);
					String pkgName = c.getString(1);
					String version = c.getString(2);
					String enable = c.getString(3);
					pInfo._id = _id;
					pInfo.productName = pkgName;
					pInfo.version = version;
					pInfo.isEnable = dbUtils.getDecryptStatusString(pkgName, enable);
					pInfo.isCloudMode = (1 == c.getInt(4))?true:false;
					pInfo.yamatoVersion = c.getFloat(5);
					c.close();
				} else {
					Log.d(TAG_DB, "cursor is null!");
					pInfo = null;
				}

			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			checkCursorClosed(c);
			sqlDB.close();
		}
		return pInfo;
	}

	/**
	 * Returns true when column 1 of the first vpn_state row is 1. An empty table also gives true,
	 * the initial value. It gives false only for a null handle or a stored value other than 1.
	 */
	public synchronized boolean getVpnState() {
		boolean isConn = true;
		Log.v(TAG_DB, ">>> getVpnState <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
		if (null == sqlDB) {
			return false;
		}


		String query = "Select * from vpn_state";
		Log.v(TAG_DB, "query: " + query);
		Cursor c = null;
		try {
			c = sqlDB.rawQuery(query, null);
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				Log.v(TAG_DB, "cursor.getCount():" + c.getCount());
				int enable = c.getInt(1);
				isConn = (enable == 1) ? true : false;
				c.close();
			} else {
				Log.v(TAG_DB, "cursor is null!");
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);
		sqlDB.close();
		return isConn;
	}

	/**
	 * Each call adds another yamato_features row, while getCloudFeaures reads only the first.
	 * isCloudFeatuesRecord lets a caller choose between this and updateCloudFeature.
	 */
	public synchronized void insertCloudFeature(int feature){
		Log.v("YAMATO_1.5", ">>> insertCloudFeature ["+feature+"]<<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			Log.i("YAMATO_1.5", "[insertCloudFeature] db is null");
			return;
		}
		try {
		ContentValues vpnData = new ContentValues();
		vpnData.put("yamato_feature", feature);
		sqlDB.insert("yamato_features", null, vpnData);
		sqlDB.close();
		} finally {
			sqlDB.close();
		}
		
	}
	
	/**
	 * Resolves the package to its product _id and inserts it as host_id; it returns without
	 * writing when no product row exists. Each call adds a row, but only the first row is read
	 * back by getVPNOwner.
	 */
	public synchronized void insertProduct2ServivcOwner(String pkgName) {
		Log.v(TAG_DB, ">>> insertProduct2ServivcOwner pkgName[" + pkgName
				+ "] <<<");
		TmVPNVersionInfo verInfo = getVersionInfoFromDb(pkgName);
		if (null == verInfo) {
			return;
		}

		int id = verInfo.getId();
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null != sqlDB) {
			ContentValues vpnData = new ContentValues();
			vpnData.put("host_id", id);
			Log.v(TAG_DB, "insert [" + pkgName + "] to owner table");
			sqlDB.insert("vpn_host", null, vpnData);
			sqlDB.close();
		}
	}
	
	/**
	 * Inserts a new product row with the package name, version and the status encoded from enable,
	 * where only 1 counts as enabled. setEnableProduct2DB calls it when no row exists for the
	 * package.
	 */
	public synchronized void insertProductEnable2DB(String pkgName,
			int enable, String version) {
		Log.i(TAG_DB, ">>> insertProductEnable2DB <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}
		try {
		ContentValues vpnData = new ContentValues();
		vpnData.put("product_id", pkgName);
		vpnData.put("is_product_enable",
				dbUtils.getEncryptStatusString(pkgName, ((enable == 1) ? true
						: false)));
		vpnData.put("product_version", version);
		Log.d(TAG_DB, "insert product[" + pkgName + "] to set enable["
				+ enable + "]");
		sqlDB.insert("product", null, vpnData);
		sqlDB.close();
		} finally {
			sqlDB.close();
		}
	}

	/**
	 * Inserts a new product row holding the package name, version and feature value.
	 * setEnableProductFeatures2DB calls it when no row exists yet.
	 */
	public synchronized void insertProductFeatuesEnable2DB(String pkgName,
			int enable, String version, int ProductFeatures) {
		Log.v(TAG_DB, ">>> insertProductFeatuesEnable2DB <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}
		try {
		ContentValues vpnData = new ContentValues();
		vpnData.put("product_id", pkgName);
		dbUtils.getEncryptStatusString(pkgName, ((enable == 1) ? true
						: false));
		vpnData.put("product_version", version);
		vpnData.put("product_features", ProductFeatures);
		sqlDB.insert("product", null, vpnData);
		sqlDB.close();
		} finally {
			sqlDB.close();
		}
	}

	/**
	 * Inserts a product row with only name and version. Like insertVPNState2DB, it is not
	 * synchronized, so it runs without the adapter's lock.
	 */
	public void insertVPNInfo2DB(String pkgName, String version) {
		Log.v(TAG_DB, ">>> insertVPNInfo2DB pkgName[" + pkgName + "], version["
				+ version + "]<<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}

		ContentValues vpnData = new ContentValues();
		vpnData.put("product_id", pkgName);
		vpnData.put("product_version", version);
		sqlDB.insert("product", null, vpnData);
		sqlDB.close();
	}
	/**
	 * Adds one vpn_state row. updateVPNConnectState calls it only while the table is empty, so the
	 * table holds a single row.
	 */
	public void insertVPNState2DB(int isConnect) {
		Log.v(TAG_DB, ">>> insertVPNState2DB isConn[" + isConnect + "]<<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}

		ContentValues vpnData = new ContentValues();
		vpnData.put("is_vpn_on", isConnect);
		sqlDB.insert("vpn_state", null, vpnData);
		sqlDB.close();
	}

	public synchronized boolean isAnyCloudVPNEnabled() {
		Log.i("VpnDB", ">>> isAnyCloudVPNEnabled <<<");
		return false;
	}

	/**
	 * When the owner's name contains "directpass" in any case, returns true if any enabled
	 * local-mode product exists. Otherwise returns true if any enabled product without
	 * "directpass" in its name exists. With no owner, getVPNOwner returns null, the exception from
	 * reading its name is caught, and the result is false.
	 */
	public boolean isAnyProductInUse() {
		boolean result = false;
		ArrayList pInfoList = getProductList();
		ProductInfo pInfoHost = getVPNOwner();
		try {
			String strHostName = pInfoHost.productName;
			Log.d("YAMATO_1.7", "[isAnyProductInUse] HOST:" + strHostName);
	
			if (pInfoList != null) {
				Iterator iter = pInfoList.iterator();
	
				// Example: host "com.x.DirectPass" lowercases to contain "directpass", so only
				// enabled products with isCloudMode false can make the result true.
				boolean isHostLocalDP = (null == strHostName ? false
						: strHostName.toLowerCase().contains("directpass"));
	
				for (; iter.hasNext();) {
					ProductInfo pinfo = (ProductInfo) iter.next();
					if (isHostLocalDP) {
						Log.d("YAMATO_1.7",
								" [isAnyProductInUse] Local DP Host, just check local mode pkgs");
						if ((pinfo != null) && (pinfo.isEnable)
								&& (pinfo.isCloudMode == false)) {
							result = true;
							Log.v(TAG_DB, "product[" + pinfo.productName
									+ "] is enable");
							break;
						}
						Log
								.d("YAMATO_1.7",
										"[isAnyProductInUse] pinfo is null, product not enabled or not equal to local mode pkg");
					} else {
	
						if (pinfo != null && pinfo.isEnable) {
							if (pinfo.productName.toLowerCase().contains(
									"directpass")) { // local dp packages are not counted for a non-local-dp host
								Log
										.d("YAMATO_1.7",
												"[isAnyProductInUse] skip to check local dp pkg ");
								continue;
							}
							// No break here, so later products are still visited, but the result
							// can only stay true.
							result = true;
						} else {
							Log.d("YAMATO_1.7", "[isAnyProductInUse] pinfo is null or product not enabled");
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.d("YAMATO_1.7", " isAnyProductInUse:" + result);
		return result;
	}
	
	/**
	 * Returns true at the first enabled product whose cloud flag matches isCloudMode, and false if
	 * none matches. This gives the same answer as a non-empty getProductListByVPNMode.
	 */
	public synchronized boolean isAnyVPNModeFeatureEnabled(boolean isCloudMode) {
		Log.i("VpnDB", ">>> isVPNModeEnabled["+isCloudMode+"] <<<");
		ArrayList pInfoList = getProductList();
		Iterator iter = pInfoList.iterator();
		for(;iter.hasNext();) {
			ProductInfo pInfo = (ProductInfo) iter.next();
			if (isCloudMode) {
				Log.i("VpnDB", "pkgName:"+pInfo.productName+" isCloud:"+pInfo.isCloudMode+", isEnabled:"+pInfo.isEnable);
				if(pInfo.isCloudMode && pInfo.isEnable) {
					return true;
				}	
			} else {
				if(pInfo.isCloudMode==false && pInfo.isEnable) {
					return true;	
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true when yamato_features holds at least one row, and false when it is empty, the
	 * handle is null, or an exception is caught.
	 */
	public synchronized boolean isCloudFeatuesRecord(){
		boolean result = false;		
		Log.v(TAG_DB, ">>> isCloudFeatuesRecord <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return false;
		}
		Cursor c = null;
		try {
			c = sqlDB.rawQuery("Select * from yamato_features",
					null);
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
		          result = true;			
				c.close();
			} else {
				Log.v(TAG_DB, "cursor is null!");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkCursorClosed(c);
		sqlDB.close();
		return result;		
	}

	/**
	 * True when the owner's product row has is_cloud_mode=1, false when it does not or there is no
	 * owner. If SQLiteException is thrown, the initial true is returned. getVPNOwner opens and
	 * closes its own handle before this method opens another.
	 */
	public synchronized boolean isCloudVPNEnabled() {
		boolean result = true;
		Log.i("VpnDB", "[isCloudVPNEnabled] >>> isCloudVPNEnabled <<<");
		ProductInfo ownerInfo = getVPNOwner();
		if (null ==  ownerInfo) {
			Log.w("VpnDB", "[isCloudVPNEnabled] owner is null");
			result = false;
		} else {
			int owner_id = ownerInfo._id;
			SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
			if (null == sqlDB) {
				result = false;
			} else {
				// owner_id comes from the product row as an int, so only digits are joined into
				// the query.
				String query = "Select * from product where is_cloud_mode=1 AND _id = " + owner_id;

				Cursor c = null;
				try {
					c = sqlDB.rawQuery(query, null);
					if (null != c && !c.isClosed()) {
						c.moveToFirst();
						if (c.getCount() > 0) {
							result = true;
						} else {
							result = false;
						}

						c.close();
					}

				} catch (SQLiteException e) {
					e.printStackTrace();
				}
				checkCursorClosed(c);
				sqlDB.close();
			}
		}
		return result;
	}

	/**
	 * The local-mode counterpart of isCloudVPNEnabled, testing is_cloud_mode=0 for the owner's row
	 * with the same null and exception outcomes.
	 */
	public synchronized boolean isLocalVPNEnabled() {
		boolean result = true;
		Log.i("VpnDB", "[isLocalVPNEnabled] >>> isLocalVPNEnabled <<<");
		ProductInfo ownerInfo = getVPNOwner();
		if (null == ownerInfo) {
			Log.w("VpnDB", "[isLocalVPNEnabled] owner is null");
			result = false;
		} else {
			int owner_id = ownerInfo._id;
			SQLiteDatabase sqlDB = mVpnSqlHelper.getReadableDatabase();
			if (null == sqlDB) {
				result = false;
			} else {
				String query = "Select * from product where is_cloud_mode=0 AND _id = " + owner_id;
				Cursor c = null;
				try {
					c = sqlDB.rawQuery(query, null);
					if (null != c && !c.isClosed()) {
						c.moveToFirst();

						if (c.getCount() > 0) {
							result = true;
						} else {
							result = false;
						}

						c.close();
					}

				} catch (SQLiteException e) {
					e.printStackTrace();
				}
				checkCursorClosed(c);
				sqlDB.close();
			}
		}
		return result;
	}
	
	/**
	 * Inserts or updates the product's encoded status and version. When enabling, it also stamps
	 * YAMATO_VERSION; disabling leaves the stored yamato_version unchanged.
	 */
	public synchronized void setEnableProduct2DB(String pkgName,
			boolean isEnable, String version)  {
		boolean isRecordExist;
		int enable;
		Log.v(TAG_DB, ">>> setEnableProduct2DB enable[" + isEnable + "]<<<");
		isRecordExist = checkIsDataAlreadyInDBorNot("product",
				"product_id", pkgName);
		enable = isEnable ? 1 : 0;
		if (!isRecordExist) {
			insertProductEnable2DB(pkgName, enable, version);
		} else {
			updateProductEnable2DB(pkgName, enable, version);
		}

		if (isEnable) {
			updateYamatoVersion(pkgName, YAMATO_VERSION);
		}
	}

	/**
	 * Writes only when isEnable is true: it inserts or updates the version and feature value, then
	 * stamps YAMATO_VERSION. When isEnable is false, nothing is written.
	 */
	public synchronized void setEnableProductFeatures2DB(String pkgName,
			boolean isEnable, String version, int ProductFeatures)  {
		boolean isRecordExist;
		boolean bCloudProduct;
		int enable, features;
		Log.v(TAG_DB, ">>> setEnableProductFeatures2DB enable[" + isEnable + ", productFeatures: " + ProductFeatures +  "]<<<");
		bCloudProduct = (ProductFeatures>0) ? true : false;  
		isRecordExist = checkFeaturesDataAlready("product", "product_id", pkgName, bCloudProduct);
		enable = isEnable ? 1 : 0;
		features = ProductFeatures ;
		if (!isEnable) {
			features = 0xFFFFFFFF ^ features;
		}
		if (isEnable) {
			if (!isRecordExist) {
				insertProductFeatuesEnable2DB(pkgName, enable, version, features);
			} else {
				updateProductFeaturesEnable2DB(pkgName, enable, version, features);
			}

			updateYamatoVersion(pkgName, YAMATO_VERSION);
		}
	}
	/**
	 * With no where clause, every yamato_features row gets the new value.
	 */
	public synchronized void updateCloudFeature(int feature) {
		Log.i("YAMATO_1.5", ">>> updateCloudFeature ["+feature+"]<<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			Log.i("YAMATO_1.5", "[updateCloudFeature] db is null");
			return;
		}
		try {
		ContentValues vpnData = new ContentValues();
		vpnData.put("yamato_feature", feature);
		sqlDB.update("yamato_features", vpnData, null,null);
		sqlDB.close();
		} finally {
			sqlDB.close();
		}
	}
	/**
	 * Sets host_id on every vpn_host row to the package's product _id. Because this is an update
	 * only, an empty vpn_host stays empty, and insertProduct2ServivcOwner must create the row
	 * first.
	 */
	public synchronized void updateCurrentVPNOwner(String pkgName) {
		Log.v(TAG_DB, ">>> updateCurrentOwnerOwner <<<");
		TmVPNVersionInfo verInfo = getVersionInfoFromDb(pkgName);
		if (null == verInfo) {
			return;
		}

		int id = verInfo.getId();
		Log.d(TAG_DB, "current host id : " + id);
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null != sqlDB) {
			ContentValues vpnData = new ContentValues();
			vpnData.put("host_id", id);
			sqlDB.update("vpn_host", vpnData, null, null);
			sqlDB.close();
		}

	}

	/**
	 * Changes only product_version for the matching product_id, leaving status, features and mode
	 * as they were.
	 */
	public synchronized void updatePkgVersion2DB(String pkgName, String version) {
		Log.v(TAG_DB, ">>> updatePkgVersion2DB <<<");
		SQLiteDatabase sqlDb = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDb) {
			return;
		}

		ContentValues vpnData = new ContentValues();
		vpnData.put("product_version", version);
		sqlDb.update("product", vpnData,
				"product_id = ?", new String[] { String.valueOf(pkgName) });
		sqlDb.close();
	}

	/**
	 * Rewrites host_id from oldId to newId only in rows that hold oldId. Both are ints, so the
	 * joined where clause contains only digits.
	 */
	public synchronized void updateProduct2ServivcOwner(int oldId, int newId) {
		Log.v(TAG_DB, ">>> updateProduct2ServivcOwner old[" + oldId
				+ "], new[" + newId + "] <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}

		ContentValues vpnData = new ContentValues();
		vpnData.put("host_id", newId);
		sqlDB.update("vpn_host", vpnData,
				"host_id = " + oldId, null);
		sqlDB.close();

	}

	/**
	 * Sets product_code for the package; any exception is caught and printed, so callers get no
	 * failure signal.
	 */
	public synchronized void updateProductCode(String pkgName,
			int code) {
		Log.i("VpnDB", ">>> updateProductCode code[" + code + "] <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			Log.d("VpnDB", "[updateProductCode] db is null"); 
			return;
		}
		try {
		ContentValues vpnData = new ContentValues();
		vpnData.put("product_code", code);
		sqlDB.update("product", vpnData,
				"product_id = ?", new String[] { String.valueOf(pkgName) });
		sqlDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDB.close();
		}
	}

	
	public synchronized void updateProductCurrentBandwidthUsage(float current) {
	
	}

	/**
	 * Re-encodes the status for the existing row and overwrites its version. setEnableProduct2DB
	 * calls it when checkIsDataAlreadyInDBorNot found the row.
	 */
	public synchronized void updateProductEnable2DB(String pkgName,
			int enable, String lastRecodedVersion) {
		Log.i("VpnDB", ">>> updateProductEnable2DB isEnable[" + enable
				+ "] <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}
		try {
		ContentValues vpnData = new ContentValues();
		vpnData.put("is_product_enable",
				dbUtils.getEncryptStatusString(pkgName, ((enable == 1) ? true
						: false)));
		vpnData.put("product_version",
				lastRecodedVersion);

		sqlDB.update("product", vpnData,
				"product_id = ?", new String[] { String.valueOf(pkgName) });
		sqlDB.close();
		} finally {
			sqlDB.close();
		}

	}

	/**
	 * Overwrites the version and feature value on the existing product row.
	 */
	public synchronized void updateProductFeaturesEnable2DB(String pkgName, int enable,
			String lastRecodedVersion, int ProductFeatures) {
		Log.i("VpnDB", ">>> updateProductFeaturesEnable2DB isEnable[" + enable
				+ "] <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}
		try {
		ContentValues vpnData = new ContentValues();
		dbUtils.getEncryptStatusString(pkgName, ((enable == 1) ? true
						: false));
		vpnData.put("product_version",
				lastRecodedVersion);
		vpnData.put("product_features", ProductFeatures);

		sqlDB.update("product", vpnData,
				"product_id = ?", new String[] { String.valueOf(pkgName) });
		sqlDB.close();
		} finally {
			sqlDB.close();
		}

	}

	public synchronized void updateProductMaxBandwidthQuota(float quota) {
	}
	
	public synchronized void updateProductVPNMode(String pkgName,
			boolean isCloud) {
		Log.i("VpnDB", ">>> updateProductVPNMode isCloud[" + isCloud + "] <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}
		try {
		ContentValues vpnData = new ContentValues();
		// A Boolean in ContentValues is bound as 1 or 0, which matches the 1 == getInt(4) reads
		// and the is_cloud_mode=1 and =0 queries.
		vpnData.put("is_cloud_mode", isCloud);

		sqlDB.update("product", vpnData,
				"product_id = ?", new String[] { String.valueOf(pkgName) });
		sqlDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDB.close();
		}

	}

	/**
	 * Keeps vpn_state to one row: insert on the first call, then update the existing row.
	 */
	public synchronized void updateVPNConnectState(int isConn) {
		Log.v(TAG_DB, ">>> updateVPNConnectState <<<");
		if (true == checkTableEmpty("vpn_state")) {
			insertVPNState2DB(isConn);
		} else {
			updateVPNState2DB(isConn);
		}
	}

	/**
	 * With no where clause, every vpn_state row gets the new flag.
	 */
	public synchronized void updateVPNState2DB(int isConnect) {
		Log.v(TAG_DB, ">>> updateVPNState2DB <<<");
		SQLiteDatabase sqlDB = mVpnSqlHelper.getWritableDatabase();
		if (null == sqlDB) {
			return;
		}
		try {
			ContentValues vpnData = new ContentValues();
			vpnData.put("is_vpn_on", isConnect);
			sqlDB.update("vpn_state", vpnData, null, null);
			sqlDB.close();
		} finally {
			sqlDB.close();
		}

	}

	/**
	 * Inserts a product row with name and version if none exists for the package; otherwise
	 * updates only its version.
	 */
	public synchronized void writeVersion2Db(String pkgName, String version) {
		Log.v(TAG_DB, ">>> writeVersion2Db <<<");
		boolean isRecordExist = checkIsDataAlreadyInDBorNot("product",
				"product_id", pkgName);
		if (!isRecordExist) {
			insertVPNInfo2DB(pkgName, version);
		} else {
			updatePkgVersion2DB(pkgName, version);
		}

	}

	/**
	 * Plain holder filled by the read methods. Which fields are set depends on the reader:
	 * getProductList fills everything but _id, and getVpnInfoById fills _id and yamatoVersion but
	 * not code or features. The last six fields are never set by this class.
	 */
	public static class ProductInfo {
		public int _id;
		public String productName;
		public String version;
		public boolean isEnable;
		public boolean isCloudMode;
		public float yamatoVersion;
		public int productCode;
		public int features;
		public boolean isVPNConnected;
		public boolean isVPNEnabled;
		public String gateway;
		public int productType;
		public long lastVPNModeTime;
		public String localModeCertFolder;
	}

}
