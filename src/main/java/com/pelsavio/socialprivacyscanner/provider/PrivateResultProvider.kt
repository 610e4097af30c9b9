/*
 * Exposes the two tables of PrivateDBHelper through a ContentProvider. A shared UriMatcher routes
 * each URI to fpsa_private or tpsa_private, either as a whole list or as one row whose id is the
 * third path segment. onCreate must run first, because it fills the authority fields, builds the
 * base URIs, registers the four patterns and creates the helper, and every other method relies on
 * these. query, insert, update and delete pick the table from the match, work on the database, and
 * then use change notification so that observers of the URI learn about writes.
 */
package com.pelsavio.socialprivacyscanner.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.provider.BaseColumns
import android.text.TextUtils

import java.util.HashMap

class PrivateResultProvider:ContentProvider(){

    private lateinit var mDbHelper:PrivateDBHelper
    private lateinit var facebookUri:Uri
    private lateinit var twitterUri:Uri

    /**
     * Runs for each instance and fills the companion-level projection map, mapping the two exposed
     * columns to themselves. SQLiteQueryBuilder then rejects requested column names that are not
     * in the map and uses both columns when projection is null.
     */
    init {
        sPrivateProjectionMap.put("_id", "_id")
        sPrivateProjectionMap.put("content", "content")
    }

    override fun onCreate():Boolean {
        // Both authorities are the same string, so the facebook and twitter patterns differ only
        // by their first path segment.
        FACEBOOK_PRIVATE = "com.pelsavio.tmmspersonal.provider.private"
        facebookUri = Uri.parse("content://$FACEBOOK_PRIVATE/facebook/private")
        TWITTER_PRIVATE = "com.pelsavio.tmmspersonal.provider.private"
        twitterUri = Uri.parse("content://$TWITTER_PRIVATE/twitter/private")

        // The matcher lives in the companion, so these registrations are shared by every instance.
        // '#' matches a numeric segment: facebook/private/7 gives FACEBOOK_PRIVATE_TYPE_ONE.
        sUriMatcher.addURI(FACEBOOK_PRIVATE, "facebook/private",FACEBOOK_PRIVATE_TYPE_LIST)
        sUriMatcher.addURI(FACEBOOK_PRIVATE, "facebook/private/#",FACEBOOK_PRIVATE_TYPE_ONE)
        sUriMatcher.addURI(TWITTER_PRIVATE, "twitter/private",TWITTER_PRIVATE_TYPE_LIST)
        sUriMatcher.addURI(TWITTER_PRIVATE, "twitter/private/#",TWITTER_PRIVATE_TYPE_ONE)

        mDbHelper = PrivateDBHelper(context)
        return false
    }

    override fun query(uri:Uri,projection:Array<String>?,selection:String?,selectionArgs:Array<String>?,sortOrder:String?):Cursor? {
        val qb = SQLiteQueryBuilder()

        when (sUriMatcher.match(uri)) {
            FACEBOOK_PRIVATE_TYPE_LIST -> {
                qb.tables = "fpsa_private"
                qb.setProjectionMap(sPrivateProjectionMap)
            }
            FACEBOOK_PRIVATE_TYPE_ONE -> {
                qb.tables = "fpsa_private"
                qb.setProjectionMap(sPrivateProjectionMap)
                qb.appendWhere(BaseColumns._ID + " = " + uri.pathSegments[2])
            }
            TWITTER_PRIVATE_TYPE_LIST -> {
                qb.tables = "tpsa_private"
                qb.setProjectionMap(sPrivateProjectionMap)
            }
            TWITTER_PRIVATE_TYPE_ONE -> {
                qb.tables = "tpsa_private"
                qb.setProjectionMap(sPrivateProjectionMap)
                qb.appendWhere(BaseColumns._ID + " = " + uri.pathSegments[2])
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }

        // The first database access here or in a write method opens the file, which lets
        // PrivateDBHelper create or upgrade the tables.
        val db = mDbHelper.readableDatabase
        val c = qb.query(db, projection, selection, selectionArgs, null, null, null)

        // Cursor notification also covers descendants, so a list cursor is flagged when insert
        // notifies a child row URI beneath it.
        c.setNotificationUri(context?.contentResolver, uri)
        return c
    }

    override fun getType(uri:Uri):String? {
        return when (sUriMatcher.match(uri)) {
            FACEBOOK_PRIVATE_TYPE_LIST -> "vnd.android.cursor.dir/vnd.fpsa.private"
            FACEBOOK_PRIVATE_TYPE_ONE -> "vnd.android.cursor.item/vnd.fpsa.private"
            TWITTER_PRIVATE_TYPE_LIST -> "vnd.android.cursor.dir/vnd.tpsa.private"
            TWITTER_PRIVATE_TYPE_ONE -> "vnd.android.cursor.item/vnd.tpsa.private"
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun insert(uri:Uri,initialValues:ContentValues?):Uri? {

        val matchType = sUriMatcher.match(uri)
        // Only list URIs accept inserts; a row URI such as facebook/private/3 is rejected because
        // SQLite assigns the id.
        if(matchType != FACEBOOK_PRIVATE_TYPE_LIST && matchType != TWITTER_PRIVATE_TYPE_LIST){
            throw IllegalArgumentException("[Insert](01)Unknown URI: $uri")
        }

        val db = mDbHelper.writableDatabase
        if(matchType == FACEBOOK_PRIVATE_TYPE_LIST){
            val rowId = db.insert("fpsa_private",null,initialValues)
            // SQLiteDatabase.insert returns -1 on failure, so only a positive id yields a row URI
            // such as .../facebook/private/12. A failed insert falls through to the exception at
            // the end.
            if (rowId > 0) {
                val rTUri = ContentUris.withAppendedId(facebookUri, rowId)
                context?.contentResolver?.notifyChange(rTUri, null)
                return rTUri
            }
        }
        else{
            val rowId = db.insert("tpsa_private",null,initialValues)
            if (rowId > 0) {
                val rTUri = ContentUris.withAppendedId(twitterUri, rowId)
                context?.contentResolver?.notifyChange(rTUri, null)
                return rTUri
            }
        }
        throw IllegalArgumentException("[Insert](02)Unknown URI: $uri")
    }

    override fun delete(uri:Uri,where:String?,whereArgs:Array<String>?):Int {

        val db = mDbHelper.writableDatabase
        val count: Int
        when (sUriMatcher.match(uri)) {
            FACEBOOK_PRIVATE_TYPE_LIST -> count = db.delete("fpsa_private", where, whereArgs)
            FACEBOOK_PRIVATE_TYPE_ONE -> {
                // The caller's where clause is wrapped in parentheses and ANDed after the id. With
                // id 5 and where 'content = ?', the clause becomes '_id = 5 AND (content = ?)', so
                // an OR inside it cannot widen the match beyond that row.
                val id = uri.pathSegments[2]
                count = db.delete(
                    "fpsa_private",
                    BaseColumns._ID + " = " + id
                            + if (!TextUtils.isEmpty(where)) " AND ($where)" else "",
                    whereArgs
                )
            }
            TWITTER_PRIVATE_TYPE_LIST -> count = db.delete("tpsa_private", where, whereArgs)
            TWITTER_PRIVATE_TYPE_ONE -> {
                val id = uri.pathSegments[2]
                count = db.delete(
                    "tpsa_private",
                    BaseColumns._ID + " = " + id
                            + if (!TextUtils.isEmpty(where)) " AND ($where)" else "",
                    whereArgs
                )
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }

        // Notifies on the request URI whatever the count, including when no row was removed.
        context?.contentResolver?.notifyChange(uri, null)
        return count
    }

    override fun update(uri:Uri,values:ContentValues?,where:String?,whereArgs:Array<String>?):Int {

        val db = mDbHelper.writableDatabase
        val count: Int
        when (sUriMatcher.match(uri)) {
            FACEBOOK_PRIVATE_TYPE_LIST -> count = db.update("fpsa_private", values, where, whereArgs)
            FACEBOOK_PRIVATE_TYPE_ONE -> {
                val id = uri.pathSegments[2]
                // Uses the same id-plus-where composition as delete, so values are applied only to
                // the rows that match both conditions.
                count = db.update(
                    "fpsa_private", values, BaseColumns._ID + " = " + id
                            + if (!TextUtils.isEmpty(where)) " AND ($where)" else "",
                    whereArgs
                )
            }
            TWITTER_PRIVATE_TYPE_LIST -> count = db.update("tpsa_private", values, where, whereArgs)
            TWITTER_PRIVATE_TYPE_ONE -> {
                val id = uri.pathSegments[2]
                count = db.update(
                    "tpsa_private", values, BaseColumns._ID + " = " + id
                            + if (!TextUtils.isEmpty(where)) " AND ($where)" else "",
                    whereArgs
                )
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }

        // Notifies on the request URI even when count is zero.
        context?.contentResolver?.notifyChange(uri, null)
        return count

    }

    companion object {

        private const val FACEBOOK_PRIVATE_TYPE_LIST = 1
        private const val FACEBOOK_PRIVATE_TYPE_ONE = 2
        private const val TWITTER_PRIVATE_TYPE_LIST = 3
        private const val TWITTER_PRIVATE_TYPE_ONE = 4
        /**
         * All provider instances share one matcher and one projection map; both start empty and
         * are filled by the instance init block and by onCreate.
         */
        private val sUriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        private val sPrivateProjectionMap:HashMap<String,String> = HashMap()
        @JvmField
        var FACEBOOK_PRIVATE = ""
        @JvmField
        var TWITTER_PRIVATE = ""
    }
}
