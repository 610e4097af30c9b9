/*
 * Creates and versions the local SQLite database, which has two tables, fpsa_private and
 * tpsa_private. Each table has an autoincrementing _id and a non-null content text column.
 * SQLiteOpenHelper calls onCreate on the first open and onUpgrade when the stored version is below
 * DATABASE_VERSION.
 */
package com.pelsavio.socialprivacyscanner.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class PrivateDBHelper(context:Context?):SQLiteOpenHelper(context,DATABASE_NAME,null, DATABASE_VERSION){
    override fun onCreate(db:SQLiteDatabase) {
        db.execSQL(FACEBOOK_SQL_QUERY_CREATE)
        db.execSQL(TWITTER_SQL_QUERY_CREATE)
    }

    /**
     * On an upgrade both tables and all of their rows are dropped and recreated empty, so no data
     * is carried across versions.
     */
    override fun onUpgrade(db:SQLiteDatabase,oldVersion:Int,newVersion:Int) {
        db.execSQL(FACEBOOK_SQL_QUERY_DROP)
        db.execSQL(TWITTER_SQL_QUERY_DROP)
        onCreate(db)
    }

    companion object {
        private const val DATABASE_NAME = "private.db"
        private const val DATABASE_VERSION = 2

        private const val FACEBOOK_SQL_QUERY_CREATE = ("CREATE TABLE fpsa_private (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content TEXT NOT NULL" + ");")

        private const val FACEBOOK_SQL_QUERY_DROP = "DROP TABLE IF EXISTS fpsa_private;"

        private const val TWITTER_SQL_QUERY_CREATE = ("CREATE TABLE tpsa_private (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content TEXT NOT NULL" + ");")

        private const val TWITTER_SQL_QUERY_DROP = "DROP TABLE IF EXISTS tpsa_private;"
    }
}
