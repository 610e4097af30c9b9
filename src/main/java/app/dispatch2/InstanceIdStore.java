/*
 * A single holder class whose untyped value field is cast, method by method, to whatever the
 * chosen constructor stored there. Depending on that value, it acts as a countdown latch released
 * by Task success, failure or cancel, a Gson-backed Retrofit converter, or a little-endian integer
 * reader over an InputStream. It can also be a store of URL patterns matched by domain and path,
 * or SharedPreferences that are wiped after a backup restore. Every method is valid only when
 * value holds the type it casts to; otherwise the cast throws ClassCastException.
 */
package app.dispatch2;

import androidx.core.content.ContextCompat;

import app.callback2.FailureCallback;
import app.log.Logger2;
import app.net.frame.RelayHandler;
import app.report2.SelectionCallback;
import retrofit2.Converter;

import category.CategorySelection;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.pelsavio.appreport.activity.ReportDetailWifiActivity;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import app.prefs.PrefsHolder;

import okhttp3.ResponseBody;

import androidx.concurrent.futures.ResolvableFuture;

import report.ReportUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class InstanceIdStore implements Converter, SelectionCallback, OnSuccessListener, OnFailureListener, OnCanceledListener, FailureCallback {
    /**
     * Lazily created by getInstance(), with value set to TaggedHolder.getInstance().
     */
    public static InstanceIdStore instance;
    /**
     * Its runtime type decides which methods may be called; see each cast.
     */
    public Object value;

    public InstanceIdStore() {
    }

    /**
     * Case 7 creates a latch with count 1, so one countDown() from any Task outcome releases every
     * waiter. Case 11 stores a g_2(24). Any other number stores an empty HashMap.
     */
    public InstanceIdStore(int i) {
        switch (i) {
            case 7:
                this.value = new CountDownLatch(1);
                return;
            case 11:
                this.value = new com.bumptech.glide.g_2(24);
                return;
            default:
                this.value = new HashMap();
                return;
        }
    }

    public InstanceIdStore(Object obj) {
        this.value = obj;
    }

    /**
     * commit() writes synchronously before returning, and the method shares this object's lock
     * with the emptiness check in the Context constructor.
     */
    public synchronized void clear() {
        ((SharedPreferences) this.value).edit().clear().commit();
    }

    @Override
    public void onError(Exception exc) {
        ((RelayHandler) this.value).closeWithError(exc);
    }

    /**
     * Returns false for null or empty input. Otherwise it splits the string into domain and path
     * and tests the patterns in list i, where both regexes must match their whole part. For
     * example, "example.com/a/b" tests "example.com" and "a/b". Any exception, such as a bad list
     * index or a different value type, is printed and yields false.
     */
    public synchronized boolean matchesUrl(int i, String str) {
        if (str != null) {
            if (str.length() != 0) {
                try {
                    String[] split = UrlHelper.splitDomainPath(str);
                    // The list is chosen by i from the TaggedHolder in value, and its elements are
                    // cast to UrlPattern.
                    Iterator it = ((List) ((TaggedHolder) this.value).getListAt(i)).iterator();
                    while (it.hasNext()) {
                        UrlPattern urlPattern = (UrlPattern) it.next();
                        if (urlPattern.domainPattern.matcher(split[0]).matches() && urlPattern.pathPattern.matcher(split[1]).matches()) {
                            Logger2.log("match type " + i + " for pattern " + urlPattern);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public Object convert(Object obj) {
        try {
            ResponseBody responseBody = (ResponseBody) obj;
            // Falls back to UTF-8 when the body declares no charset.
            java.io.Reader charStreamReader = responseBody.charStream();
            JsonReader jsonReader = new JsonReader(charStreamReader);
            // Strict mode rejects malformed JSON instead of tolerating it.
            jsonReader.setLenient(false);
            Object objRead;
            try {
                objRead = ((TypeAdapter) this.value).read(jsonReader);
                // Content left after the read value, such as "{} {}", makes the whole conversion
                // fail.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
            } finally {
                responseBody.close();
            }
            return objRead;
        } catch (Throwable throwable) {
            // rethrow throws by itself, and the outer throw only lets the compiler see that this
            // branch ends.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch) this.value).countDown();
    }

    @Override
    public void onFailure(Exception exc) {
        ((CountDownLatch) this.value).countDown();
    }

    // As a FailureCallback, a failure releases the waiters in the same way.
    @Override
    public void onFailure2(Exception exc) {
        onFailure(exc);
    }

    @Override
    public void onSelectionChanged(HashSet hashSet) {
        CategorySelection.store.encode("wificheckerstatus", true);
        if (TrackerUtils.isPwpPromotionEnabled()) {
            PrefsHolder.editor.putBoolean("wifi_result_pwp_promotion", true);
        }
        ReportDetailWifiActivity reportDetailWifiActivity = (ReportDetailWifiActivity) this.value;
        ReportUtils.showReportToast(8, reportDetailWifiActivity);
        reportDetailWifiActivity.refreshBanner();
    }

    /**
     * Success, failure and cancel all count down the same latch, so a waiter is released whatever
     * the outcome.
     */
    @Override
    public void onSuccess(Object obj) {
        ((CountDownLatch) this.value).countDown();
    }

    // Reads a little-endian 32-bit integer.
    public int readInt() throws IOException {
        int i = 0;
        for (int i2 = 0; i2 != 32; i2 += 8) {
            int iRead = ((InputStream) this.value).read();
            if (iRead == -1) {
                throw new EOFException();
            }
            i |= iRead << i2;
        }
        return i;
    }

    /**
     * Reads i consecutive integers in stream order. When i is 0, it returns an empty array, and a
     * negative i fails at array creation.
     */
    public int[] readIntArray(int i) throws IOException {
        int[] iArr = new int[i];
        int i2 = 0;
        while (i > 0) {
            iArr[i2] = readInt();
            i2++;
            i--;
        }
        return iArr;
    }

    public void setException(Exception exc) {
        ((ResolvableFuture) this.value).setException(exc);
    }

    public void skipInt() throws IOException {
        // Any skip shorter than four bytes is reported as EOFException.
        if (((InputStream) this.value).skip(4L) != 4) {
            throw new EOFException();
        }
    }

    /**
     * Tests the second string only when the first does not match, using the same list i.
     */
    public synchronized boolean matchesAny(int i, String str, String str2) {
        return matchesUrl(i, str) || matchesUrl(i, str2);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized InstanceIdStore getInstance() {
        if (instance == null) {
            InstanceIdStore store = new InstanceIdStore();
            store.value = TaggedHolder.getInstance();
            instance = store;
        }
        return instance;
    }

    public InstanceIdStore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
        this.value = sharedPreferences;
        // Files in the no-backup directory are not restored from backup, so a missing marker
        // alongside non-empty preferences means the preferences came back from a restore.
        File noBackupFilesDir = ContextCompat.getNoBackupFilesDir(context);
        File file = new File(noBackupFilesDir, "com.google.android.gms.appid-no-backup");
        // A missing marker file with existing preferences means the data was restored from a backup.
        if (!file.exists()) {
            try {
                // When the file already exists, or another creator wins the race, nothing is
                // cleared.
                if (file.createNewFile()) {
                    boolean empty;
                    synchronized (this) {
                        empty = sharedPreferences.getAll().isEmpty();
                    }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state");
                        clear();
                        // Returns early after wiping the restored preferences, and the new marker
                        // keeps later constructions from clearing again.
                        return;
                    }
                }
            } catch (IOException e) {
                // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is
                // enabled for this tag.
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.getMessage());
                }
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so checked exceptions pass through
        // without being declared or wrapped.
        throw (T) thrown;
    }
}
