/*
 * Configures a SQLite-backed content provider for anti-spam data by storing settings through the
 * inherited put calls when setup runs: the database name, base URI, CREATE TABLE statements, table
 * names and several UriMatcher instances. One matcher maps top-level paths to their index in
 * uriPaths, and another tells directory URIs from item URIs. A third, shared one recognises
 * numeric record ids for phone and SMS records. A last one sends blacklist, whitelist, record and
 * annoy-list URIs to an ordered array of listeners, and buildCheckUri builds the check URIs that
 * the item and annoy matchers accept.
 */
package com.pelsavio.tmmssuite.antispam.provider;

import android.content.UriMatcher;
import android.net.Uri;

import com.pelsavio.tmmssuite.antimalware.scan.ScanListener;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.sys.provider.AnnoyTimeFilterHandler;
import com.pelsavio.tmmssuite.core.sys.provider.PhoneRecordListener;
import com.pelsavio.tmmssuite.core.sys.provider.SmsRecordListener;
import com.pelsavio.tmmssuite.core.sys.provider.SqliteProvider;

public class AntiSpamProvider extends SqliteProvider {

    public static final Uri baseUri = Uri.parse("content://com.pelsavio.tmmspersonal.provider.antispam");
    public static final Uri blacklistUri = baseUri.buildUpon().appendPath("blacklist").build();
    public static final Uri whitelistUri = baseUri.buildUpon().appendPath("whitelist").build();
    public static final Uri smsBlacklistUri = baseUri.buildUpon().appendPath("smsblacklist").build();
    public static final Uri smsWhitelistUri = baseUri.buildUpon().appendPath("smswhitelist").build();
    public static final Uri phoneRecordsUri = baseUri.buildUpon().appendPath("phonerecords").build();
    public static final Uri smsRecordsUri = baseUri.buildUpon().appendPath("smsrecords").build();
    public static final Uri mmsRecordsUri = baseUri.buildUpon().appendPath("mmsrecords").build();
    public static final Uri smsMmsRecordsUri = baseUri.buildUpon().appendPath("sms_mms_records").build();
    public static final Uri annoyListUri = baseUri.buildUpon().appendPath("annoylist").build();

    /**
     * An entry's position here becomes the code the top-level matcher returns; the first seven
     * entries line up by index with tableNames and createTableSql, annoylist at index 7 has no
     * table, and sms_mms_records is absent, so that matcher never matches it.
     */
    public static String uriPaths[] = { "blacklist", "whitelist",
            "smsblacklist", "smswhitelist", "phonerecords", "smsrecords",
            "mmsrecords", "annoylist" };

    public static String createTableSql[] = {
            "CREATE TABLE IF NOT EXISTS TMBlockedBlackList ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, CheckNumber TEXT NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP );",
            "CREATE TABLE IF NOT EXISTS TMBlockedWhiteList ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, CheckNumber TEXT NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP );",
            "CREATE TABLE IF NOT EXISTS TMBlockedSmsBlackList ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, CheckNumber TEXT NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP );",
            "CREATE TABLE IF NOT EXISTS TMBlockedSmsWhiteList ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, CheckNumber TEXT NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP );",
            "CREATE TABLE IF NOT EXISTS TMBlockedPhoneRecords ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, BlockType INTEGER NOT NULL, BlockTime INTEGER NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP ,IsRead INTEGER NOT NULL );",
            "CREATE TABLE IF NOT EXISTS TMBlockedSmsRecords ( _id INTEGER PRIMARY KEY, ThreadID INTEGER NOT NULL, UserName TEXT, UserNumber TEXT NOT NULL, Content TEXT, BlockType INTEGER NOT NULL, BlockTime INTEGER NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP ,IsRead INTEGER NOT NULL );",
            "CREATE TABLE IF NOT EXISTS TMBlockedMmsRecords ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, MmsID INTEGER NOT NULL, MmsSubject TEXT NOT NULL, MmsContent TEXT NOT NULL, BlockType INTEGER NOT NULL, BlockTime INTEGER NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP ,IsRead INTEGER NOT NULL );", };

    public static String tableNames[] = { "TMBlockedBlackList", "TMBlockedWhiteList",
            "TMBlockedSmsBlackList", "TMBlockedSmsWhiteList",
            "TMBlockedPhoneRecords", "TMBlockedSmsRecords",
            "TMBlockedMmsRecords", };

    private void registerMatchers(String authority) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Codes 0 and 1 line up with the directory and item MIME types at the same positions
        // below; a star matches any one segment and a hash only a numeric one, so blacklist/42 and
        // blacklist/check/42 both give 1, while blacklist/check/abc matches nothing.
        matcher.addURI(authority, "*", 0);
        matcher.addURI(authority, "*/#", 1);
        matcher.addURI(authority, "*/check/#", 1);

        String[] mimeTypes = { "vnd.android.cursor.dir/vnd.com.pelsavio.antispam.provider",
                "vnd.android.cursor.item/vnd.com.pelsavio.antispam.provider" };

        put(cursorMatcherKey, matcher);
        put(mimeTypesKey, mimeTypes);
    }

    private void registerTables() {
        // Create tables.
        put(versionKey, 1);
        put(createTablesKey, createTableSql);
        put(tableNamesKey, tableNames);
    }

    private void registerRecordUris(String authority) {
        // Phone & sms records
        UriMatcher recMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // This single matcher instance, which takes any segment followed by a numeric id, is
        // stored under both the phone and SMS record keys, and each key gets its own one-element
        // listener array.
        recMatcher.addURI(authority, "*/#", 0);
        put(phoneRecordMatcherKey, recMatcher);
        put(phoneRecordListenersKey,
                new ScanListener[] { new PhoneRecordListener() });
        put(smsRecordMatcherKey, recMatcher);
        put(smsRecordListenersKey,
                new ScanListener[] { new SmsRecordListener() });

        // Annoy list uris.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // content://blacklist/#
        matcher.addURI(authority, "blacklist/#",
                0);
        // content://blacklist/check/*
        matcher.addURI(authority, "blacklist/check/*",
                1);
        // content://whitelist/#
        matcher.addURI(authority, "whitelist/#",
                0);
        // content://whitelist/check/*
        matcher.addURI(authority, "whitelist/check/*",
                1);
        // content://smsblacklist/#
        matcher.addURI(authority, "smsblacklist/#",
                0);
        // content://smsblacklist/check/*
        matcher.addURI(authority, "smsblacklist/check/*",
                1);
        // content://smswhitelist/#
        matcher.addURI(authority, "smswhitelist/#",
                0);
        // content://smswhitelist/check/*
        matcher.addURI(authority, "smswhitelist/check/*",
                1);
        // content://phonerecords/#
        matcher.addURI(authority, "phonerecords/#", 0);
        // content://smsrecords/#
        matcher.addURI(authority, "smsrecords/#", 0);
        // content://mmsrecords/#
        matcher.addURI(authority, "mmsrecords/#", 0);
        // content://annoylist
        matcher.addURI(authority, "annoylist", 2);

        // content://sms_mms_records
        matcher.addURI(authority, "sms_mms_records", 3);

        // Codes in this matcher are 0 for an entry by numeric id, 1 for a check lookup whose value
        // may be any text (unlike the item matcher, which needs a number), 2 for annoylist and 3
        // for sms_mms_records.
        put(annoyMatcherKey, matcher);
        put(annoyListenersKey, new ScanListener[] {
                new AnnoyTimeFilterHandler(),
                new BlacklistHandler(),
                new MatchHandler(),
                new WhitelistHandler() });
    }

    @Override
    protected void setup() {
        Logger.verbose("Setup begin");
        put(dbNameKey, "anti-spam.db");
        Uri uri = baseUri;
        put(baseUriKey, uri);

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is com.pelsavio.tmmspersonal.provider.antispam, the host of baseUri, and
        // all four matchers are built with it.
        String authority = uri.getAuthority();
        // The loop index is the match code, so a URI ending in /smsrecords yields 5 and one ending
        // in /annoylist yields 7.
        for (int i = 0; i < uriPaths.length; i++) {
            matcher.addURI(authority, uriPaths[i], i);
        }

        // Register matchers
        put(matcherKey, matcher);
        registerTables();
        registerMatchers(authority);
        // Register records uris
        registerRecordUris(authority);

        Logger.verbose("Setup done");
    }

    /**
     * Adds the literal segment check and then the value, so buildCheckUri(blacklistUri, "5551234")
     * gives .../blacklist/check/5551234, which the item matcher maps to 1 and the annoy matcher
     * also maps to 1; appendPath encodes the value as one segment.
     */
    public static Uri buildCheckUri(Uri uri, String value) {
        return uri.buildUpon().appendPath("check").appendPath(value).build();
    }
}
