/*
 * Constants shared by a content provider and its database: the authority, the database file name
 * and version, the Facebook and Twitter table names, the _id key column and the MIME types for
 * each table.
 */
package com.pelsavio.socialprivacyscanner.provider;

public final class PrivateResultMetaData {
    public static final String CONTENT = "content";
    /**
     * The vnd.android.cursor.dir prefix marks a multi-row result and vnd.android.cursor.item marks
     * a single row.
     */
    public static final String CONTENT_TYPE_FACEBOOK_ARTICLES_LIST = "vnd.android.cursor.dir/vnd.fpsa.private";
    public static final String CONTENT_TYPE_FACEBOOK_ARTICLE_ONE = "vnd.android.cursor.item/vnd.fpsa.private";
    public static final String CONTENT_TYPE_TWITTER_ARTICLES_LIST = "vnd.android.cursor.dir/vnd.tpsa.private";
    public static final String CONTENT_TYPE_TWITTER_ARTICLE_ONE = "vnd.android.cursor.item/vnd.tpsa.private";
    public static final String DATABASE_NAME = "private.db";
    public static final int DATABSE_VERSION = 2;
    public static final String FACEBOOK_TABLE_NAME = "fpsa_private";
    public static final String ID = "_id";
    /**
     * The private constructor makes this the only instance.
     */
    public static final PrivateResultMetaData INSTANCE = new PrivateResultMetaData();
    public static final String PRIVATE = "com.pelsavio.tmmspersonal.provider.private";
    public static final String TWITTER_TABLE_NAME = "tpsa_private";

    private PrivateResultMetaData() {
    }
}
