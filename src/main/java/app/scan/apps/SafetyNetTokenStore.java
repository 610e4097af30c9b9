/*
 * Combines four unrelated jobs on three untyped slots: a persisted map of token flags, checks on
 * JWT-style tokens with a recovery request, Glide image-stream reads, and a Room query of billing
 * apps. The Context constructor loads the map from SharedPreferences, and saveTokenCache writes
 * the whole map back as one JSON string under the same key. checkRecovered gates its network call
 * on isTokenValid, which, like getJwtClaim, decodes the token's second dot-separated part as
 * URL-safe Base64 JSON. The record-delete task also reads holder as its database and context as
 * its delete statement.
 */
package app.scan.apps;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.room.RoomSQLiteQuery;

import app.callblock.pattern.PatternCallback;
import app.log.Logger2;
import com.pelsavio.appmanager.util.ChildCheckChangeListener;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase_Impl;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor used decides what each slot holds. The Context constructor makes holder an
 * OkHttpClient and cache a ConcurrentHashMap. The image methods cast holder to InputStreamRewinder. getBillingApps
 * casts holder to MarsDataBase_Impl. Calling a method on an instance built another way fails with
 * ClassCastException.
 */
public class SafetyNetTokenStore {

    // Shared slots; what each one holds depends on the constructor used
    public Object holder;
    public Object context;
    public Object cache;

    /**
     * Stores the slots as given. Note the parameter order is holder, cache, context, so image
     * callers pass the rewinder, the ArrayPool, then the parser list.
     */
    public SafetyNetTokenStore(Object holder, Object cache, Object context) {
        this.holder = holder;
        this.cache = cache;
        this.context = context;
    }

    /**
     * All slots stay null, so any instance method that dereferences a slot throws
     * NullPointerException. The exception is checkRecovered with a rejected token, which never
     * touches holder.
     */
    public SafetyNetTokenStore() {}
    /**
     * A missing preference yields "{}" and so an empty map. Each value is read with getBoolean. A
     * value that is not a boolean throws JSONException, which ends loading and keeps only the
     * entries read before it.
     */
    public SafetyNetTokenStore(Context context) {
        holder = new OkHttpClient();
        this.context = context;
        cache = new ConcurrentHashMap<>();
        SharedPreferences prefs = context.getSharedPreferences("TokenPrefs", Context.MODE_PRIVATE);
        String json = prefs.getString("TokenCache", "{}");
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ((ConcurrentHashMap) cache).put(key, obj.getBoolean(key));
            }
            Logger2.info("[Safetynet]", "Token cache loaded successfully.");
        } catch (JSONException e) {
            Logger2.error("[Safetynet]", "Error loading token cache: " + e.toString());
        }
    }
    /**
     * Rebuilds the JSON from every map entry and replaces the stored string whole. apply() writes
     * asynchronously, so the method returns before the data reaches disk. It throws
     * ClassCastException if cache is not a ConcurrentHashMap.
     */
    public static void saveTokenCache(SafetyNetTokenStore self) {
        try {
            JSONObject obj = new JSONObject();
            ConcurrentHashMap<String, Boolean> tokens = (ConcurrentHashMap<String, Boolean>) self.cache;
            for (String key : tokens.keySet()) {
                obj.put(key, tokens.get(key));
            }

            SharedPreferences prefs = ((Context) self.context).getSharedPreferences("TokenPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TokenCache", obj.toString());
            editor.apply();
            Logger2.info("[Safetynet]", "Token cache saved successfully.");
        } catch (JSONException e) {
            Logger2.error("[Safetynet]", "Error saving token cache: " + e.toString());
        }
    }

    /**
     * status gets 2 (token expired, back to the normal flow) and no request is sent when
     * isTokenValid rejects the token. Otherwise the result arrives later through the enqueued
     * callback.
     */
    public void checkRecovered(String token, PatternCallback status) {
        if (!isTokenValid(token)) {
            Logger2.info("[Safetynet]", "checkIsRecover: Invalid token, returning status 2");
            status.onStatusReceived(2);
            return;
        }

        Logger2.info("[Safetynet]", "checkIsRecover: Token is valid, proceeding with request");

        String url = "https://safetynet.account.vendor.example/api/v1/token/recovered?token=" + token;

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("GET", null);
        Request request = builder.build();

        // enqueue hands the call to OkHttp's dispatcher through Firebase Performance's wrapper, so
        // this method returns before any response exists.
        FirebasePerfOkHttpClient.enqueue(((OkHttpClient) holder).newCall(request), new com.bumptech.glide.g_2(status, 11));
    }

    /**
     * Returns "" for an empty claim, for a token without exactly three dot-separated parts, for a
     * null token, for bad Base64 or JSON, and for a missing claim. For example "a.b" throws the
     * format exception, which is caught and turned into "". A claim whose value is itself empty is
     * indistinguishable from these failures.
     */
    public static String getJwtClaim(String jwtToken, String claim) {
        if (claim.isEmpty()) return "";
        try {
            String[] tokenId = jwtToken.split("\\.");
            if (tokenId.length != 3) throw new IllegalArgumentException("Invalid JWT token format.");
            String decodedPayload = new String(Base64.decode(tokenId[1], Base64.URL_SAFE));
            JSONObject jsonObject = new JSONObject(decodedPayload);
            String value = jsonObject.getString(claim);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true only when the payload has a safetynet_id key and an exp later than now in epoch
     * seconds. It accepts two or more parts, unlike getJwtClaim's exactly three. Every exception
     * yields false.
     */
    public static boolean isTokenValid(String token) {
        if (token == null || token.isEmpty()) return false;
        try {
            String[] tokenId = token.split("\\.");
            if (tokenId.length < 2) {
                Logger2.info("[Safetynet]", "gotoNextPage: safetynet: has token");
                return false;
            }
            String decodedPayload = null;
            try {
                decodedPayload = new String(Base64.decode(tokenId[1], Base64.URL_SAFE));
            } catch (IllegalArgumentException e) {
                Logger2.logException("[Safetynet]", "isTokenHasId: Base64 decoding failed", e);
                return false;
            }

            JSONObject jsonObject = new JSONObject(decodedPayload);
            boolean hasId = jsonObject.has("safetynet_id");

            // Starting at true means a missing, zero or unreadable exp counts as expired.
            boolean isExpired = true;
            try {
                // optLong returns 0 when exp is absent or not numeric, which lands in the warning
                // branch.
                long exp = jsonObject.optLong("exp", 0);
                long currentTime = System.currentTimeMillis() / 1000L;
                if (exp == 0) {
                    Logger2.warn("[Safetynet]", "isTokenExpired: Expiration time not found in token");
                } else {
                    // The comparison is in seconds. With exp 1000 and a current time of 1000 the
                    // token counts as expired, because equality uses <=.
                    isExpired = exp <= currentTime;
                }
            } catch (Exception e) {
                Logger2.logException("[Safetynet]", "isTokenExpired: Error checking expiration", e);
            }

            Logger2.info("[Safetynet]", "isTokenHasId: safetynet_id found = " + hasId + ", isExpired = " + isExpired);

            if (hasId && !isExpired) {
                return true;
            }
        } catch (Exception e) {
            Logger2.logException("[Safetynet]", "isTokenHasId: Exception occurred", e);
        }
        return false;
    }

    /**
     * Needs holder as InputStreamRewinder, context as the parser list and cache as the ArrayPool,
     * and returns the orientation that Glide's parsers find.
     */
    public int readImageHeader() throws IOException {
        // rewindAndGet() resets the stream before every read, so each reader starts from the same
        // position rather than where the previous reader stopped.
        InputStream stream2 = ((InputStreamRewinder) this.holder).rewindAndGet();
        return ImageHeaderParserUtils.getOrientation((List<ImageHeaderParser>) this.context, stream2, (ArrayPool) this.cache);
    }

    /**
     * Rewinds first, so the decode starts from the stream's marked start even after a header read.
     * BitmapFactory returns null if it cannot decode the data.
     */
    public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
        InputStream stream2 = ((InputStreamRewinder) this.holder).rewindAndGet();
        return BitmapFactory.decodeStream(stream2, null, options);
    }

    public void fixMarkLimit() {
        ((InputStreamRewinder) this.holder).fixMarkLimits();
    }

    /**
     * Uses the same slot types and rewinding as readImageHeader, but asks the parsers for the
     * image format instead.
     */
    public ImageHeaderParser.ImageType getImageType() throws IOException {
        InputStream stream2 = ((InputStreamRewinder) this.holder).rewindAndGet();
        return ImageHeaderParserUtils.getType((List<ImageHeaderParser>) this.context, stream2, (ArrayPool) this.cache);
    }

    /**
     * Column indexes are looked up once by name and throw if a column is absent. The list is
     * presized to the row count. The two string columns map NULL to null, while isBilling is read
     * with getInt without a null check. finally closes the cursor and returns the query to Room's
     * pool, even if building an entry throws.
     */
    public ArrayList getBillingApps() {
        RoomSQLiteQuery sqliteQuery = RoomSQLiteQuery.acquire("SELECT * from mars_billing_app", 0);
        ((MarsDataBase_Impl) this.holder).assertNotSuspendingTransaction();
        Cursor query2 = DBUtil.query((MarsDataBase_Impl) this.holder, sqliteQuery, false, null);
        try {
            int _id = CursorUtil.getColumnIndexOrThrow(query2, "_id");
            int packageName = CursorUtil.getColumnIndexOrThrow(query2, "PackageName");
            int isBilling = CursorUtil.getColumnIndexOrThrow(query2, "isBilling");
            ArrayList arrayList = new ArrayList(query2.getCount());
            while (query2.moveToNext()) {
                arrayList.add(new scanentry.BillingAppEntry(query2.isNull(_id) ? null : query2.getString(_id), query2.isNull(packageName) ? null : query2.getString(packageName), query2.getInt(isBilling)));
            }
            return arrayList;
        } finally {
            query2.close();
            sqliteQuery.release();
        }
    }
}
