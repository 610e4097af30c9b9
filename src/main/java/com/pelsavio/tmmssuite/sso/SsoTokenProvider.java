/*
 * Serves single sign-on state through a ContentProvider backed by the SQLite database
 * "ssotoken.db", with one table per path: ssotoken, login, oidc and safetynet. onCreate registers
 * five route codes (1 all tokens, 2 one token by numeric id, 3 login, 4 oidc, 5 safetynet) and
 * creates the database helper. query, insert, update and delete each match the URI to a code, run
 * SQL on the mapped table and throw IllegalArgumentException when no code matches. Writes send
 * change notifications and query cursors watch their URI, so observers refresh after changes.
 */
package com.pelsavio.tmmssuite.sso;

import app.log.Logger2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import strings.StringUtils2;
import legacydb.DatabaseHelper;

public class SsoTokenProvider extends ContentProvider {
    public static final Uri loginUri;
    public static final Uri oidcUri;
    public static final Uri safetynetUri;
    /**
     * Parses to the same URI as oidcUri, so both address the oidc table.
     */
    public static final Uri ssoOidcUri;
    public static final Uri tokenUri;
    public static final UriMatcher uriMatcher;
    /**
     * Created in onCreate. Every CRUD method takes its database from here, so they rely on
     * onCreate having run first.
     */
    public DatabaseHelper dbHelper;
    /**
     * Column whitelists for query. SQLiteQueryBuilder maps each requested column through the
     * chosen map, so only _id plus each table's one data column can be projected. A null
     * projection returns exactly those two columns, and the builder rejects any other name.
     */
    public static final HashMap tokenProjectionMap = new HashMap();
    public static final HashMap loginProjectionMap = new HashMap();
    public static final HashMap oidcProjectionMap = new HashMap();
    public static final HashMap safetynetProjectionMap = new HashMap();

    static {
        Uri parse = Uri.parse("content://com.pelsavio.tmmspersonal.provider.sso/token");
        tokenUri = parse;
        loginUri = Uri.parse("content://com.pelsavio.tmmspersonal.provider.sso/login");
        oidcUri = Uri.parse("content://com.pelsavio.tmmspersonal.provider.sso/oidc");
        ssoOidcUri = Uri.parse("content://com.pelsavio.tmmspersonal.provider.sso/oidc");
        Uri.parse("content://com.pelsavio.tmmspersonal.provider.sso/safetynet");
        safetynetUri = Uri.parse("content://com.pelsavio.tmmspersonal.provider.sso/safetynet");
        // -1 is UriMatcher.NO_MATCH. Routes are only added in onCreate, so until then every match
        // returns -1, and any unmatched URI falls through to the "Unknown URI" exceptions.
        uriMatcher = new UriMatcher(-1);
        tokenProjectionMap.put("_id", "_id");
        tokenProjectionMap.put("token", "token");
        loginProjectionMap.put("_id", "_id");
        loginProjectionMap.put("islogin", "islogin");
        oidcProjectionMap.put("_id", "_id");
        oidcProjectionMap.put("oidcstate", "oidcstate");
        safetynetProjectionMap.put("_id", "_id");
        safetynetProjectionMap.put("safetynet", "safetynet");
    }

    /**
     * Deletes from the routed table and returns the row count. It notifies observers of the
     * request URI even when no row was removed.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted;
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        if (match == 1) {
            deleted = writableDatabase.delete("ssotoken", selection, selectionArgs);
        } else if (match == 2) {
            // Segment 1 is the numeric id captured by "token/#". For example, .../token/7 has the
            // segments "token" and "7", giving the clause "_id = 7".
            String id = (String) uri.getPathSegments().get(1);
            StringBuilder where = new StringBuilder("_id = ");
            where.append(id);
            where.append(!TextUtils.isEmpty(selection) ? StringUtils2.wrap(" AND (", selection, ")") : "");
            deleted = writableDatabase.delete("ssotoken", where.toString(), selectionArgs);
        } else if (match == 3) {
            deleted = writableDatabase.delete("login", selection, selectionArgs);
        } else if (match == 4) {
            deleted = writableDatabase.delete("oidc", selection, selectionArgs);
        } else if (match != 5) {
            throw new IllegalArgumentException(StringUtils2.concat("Unknown URI: ", uri));
        } else {
            deleted = writableDatabase.delete("safetynet", selection, selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    /**
     * Reports a directory MIME type for the whole token table and item types for a single token,
     * login and oidc. Route 5 and unmatched URIs both throw here.
     */
    @Override
    public final String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == 1) {
            return "vnd.android.cursor.dir/vnd.tmms.ssoToken";
        }
        if (match == 2) {
            return "vnd.android.cursor.item/vnd.tmms.ssoToken";
        }
        if (match == 3) {
            return "vnd.android.cursor.item/vnd.tmms.login";
        }
        if (match == 4) {
            return "vnd.android.cursor.item/vnd.tmms.oidc";
        }
        throw new IllegalArgumentException(StringUtils2.concat("Unknown URI: ", uri));
    }

    /**
     * Inserts one row into the routed table and returns a URI made of the table's base URI plus
     * the new row id; for example, row 3 in login gives .../login/3. Observers of that new URI are
     * notified first.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        Uri newUri;
        Logger2.log("ProtectionProvider", "insert");
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        if (match == 1) {
            long rowId = writableDatabase.insert("ssotoken", null, contentValues);
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert skips this return
            // and reaches the "(02)" exception at the end.
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(tokenUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
        } else {
            // Inserting at a single-row token URI is rejected with the same "(01)" message as an
            // unmatched URI.
            if (match == 2) {
                throw new IllegalArgumentException(StringUtils2.concat("[Insert](01)Unknown URI: ", uri));
            }
            if (match == 3) {
                long rowId = writableDatabase.insert("login", null, contentValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(loginUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
            } else if (match == 4) {
                long rowId = writableDatabase.insert("oidc", null, contentValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(oidcUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
            } else if (match == 5) {
                long rowId = writableDatabase.insert("safetynet", null, contentValues);
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId(safetynetUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
            } else {
                throw new IllegalArgumentException(StringUtils2.concat("[Insert](01)Unknown URI: ", uri));
            }
        }
        throw new IllegalArgumentException(StringUtils2.concat("[Insert](02)Unknown URI: ", uri));
    }

    /**
     * Registers the routes and creates the database helper. "#" matches only a numeric segment, so
     * .../token/abc matches no route.
     */
    @Override
    public final boolean onCreate() {
        UriMatcher matcher = uriMatcher;
        matcher.addURI("com.pelsavio.tmmspersonal.provider.sso", "token", 1);
        matcher.addURI("com.pelsavio.tmmspersonal.provider.sso", "token/#", 2);
        matcher.addURI("com.pelsavio.tmmspersonal.provider.sso", "login", 3);
        matcher.addURI("com.pelsavio.tmmspersonal.provider.sso", "oidc", 4);
        matcher.addURI("com.pelsavio.tmmspersonal.provider.sso", "safetynet", 5);
        this.dbHelper = new DatabaseHelper(getContext(), "ssotoken.db", null, 2, 1);
        return false;
    }

    /**
     * Selects the routed table and its projection map on a SQLiteQueryBuilder, then runs the query
     * on the readable database with the caller's projection and selection.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        HashMap projectionMap;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = uriMatcher.match(uri);
        HashMap tokenMap = tokenProjectionMap;
        if (match == 1) {
            builder.setTables("ssotoken");
            builder.setProjectionMap(tokenMap);
        } else {
            if (match == 2) {
                builder.setTables("ssotoken");
                builder.setProjectionMap(tokenMap);
                // For route 2 the builder joins this id clause with the caller's selection using
                // AND when it builds the SQL.
                builder.appendWhere("_id = " + ((String) uri.getPathSegments().get(1)));
            } else if (match == 3) {
                builder.setTables("login");
                projectionMap = loginProjectionMap;
                builder.setProjectionMap(projectionMap);
            } else if (match != 4) {
                if (match != 5) {
                    throw new IllegalArgumentException(StringUtils2.concat("Unknown URI: ", uri));
                }
                builder.setTables("safetynet");
                projectionMap = safetynetProjectionMap;
                builder.setProjectionMap(projectionMap);
            } else {
                builder.setTables("oidc");
                projectionMap = oidcProjectionMap;
                builder.setProjectionMap(projectionMap);
            }
        }
        Cursor query = builder.query(this.dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, null);
        // Watches the request URI and its descendants, so the notification insert sends for
        // .../token/5 also reaches a cursor opened on .../token.
        query.setNotificationUri(getContext().getContentResolver(), uri);
        return query;
    }

    /**
     * Uses the same routing as delete, including the id clause for route 2. Returns the number of
     * rows changed and notifies observers of the request URI.
     */
    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int update;
        Logger2.log("ProtectionProvider", "update");
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        if (match == 1) {
            update = writableDatabase.update("ssotoken", contentValues, selection, selectionArgs);
        } else if (match == 2) {
            String id = (String) uri.getPathSegments().get(1);
            StringBuilder where = new StringBuilder("_id = ");
            where.append(id);
            where.append(!TextUtils.isEmpty(selection) ? StringUtils2.wrap(" AND (", selection, ")") : "");
            update = writableDatabase.update("ssotoken", contentValues, where.toString(), selectionArgs);
        } else if (match == 3) {
            update = writableDatabase.update("login", contentValues, selection, selectionArgs);
        } else if (match == 4) {
            update = writableDatabase.update("oidc", contentValues, selection, selectionArgs);
        } else if (match != 5) {
            throw new IllegalArgumentException(StringUtils2.concat("Unknown URI: ", uri));
        } else {
            update = writableDatabase.update("safetynet", contentValues, selection, selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return update;
    }
}
