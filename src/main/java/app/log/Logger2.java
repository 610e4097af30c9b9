/*
 * Static helpers that share a few process-wide fields and need no instance. Every logging call
 * passes through write, which drops lines below the lower of level and logLevel and then calls
 * Log.println. The broadcast helpers pin implicit intents to this package, and the start helpers
 * turn RuntimeExceptions into a logged false. The preference import copies a SharedPreferences
 * file into a store and then empties the file. openApkZip, formatSize and isNetworkAvailable read
 * AppGlobals.appContext, while isInitialized keeps a weak set of contexts under the class lock.
 */
package app.log;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.tencent.mmkv.MMKV;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's shared helper: logging through android.util.Log (tagged and untagged), tags for
 * classes, broadcasts and receivers, preference migration into MMKV, file, zip and format helpers,
 * and the permission checks that the features share.
 */
public final class Logger2 {
	/**
	 * Tag for the untagged overloads and for any null tag. It has the same value as
	 * AppLog.DEFAULT_TAG.
	 */
	public static final String DEFAULT_TAG = "TMMS";

	/** Lowest priority that is written; the settings screens lower it to Log.VERBOSE. */
	public static int level = Log.DEBUG;
	/**
	 * Second threshold. write compares each priority with the lower of level and logLevel, so
	 * lowering either field lets more lines through. For example, with level at DEBUG (3) and
	 * logLevel at VERBOSE (2) the bar is 2, and VERBOSE lines are written.
	 */
	public static int logLevel = Log.DEBUG;

	/** Base64 flags that {@link #encode} uses for the values it sends. */
	public static int key = Base64.NO_WRAP;

	/**
	 * Contexts already seen by isInitialized. The WeakHashMap keys let a context be garbage
	 * collected, and its entry then disappears.
	 */
	private static final java.util.Set<Object> initializedContexts =
			java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Object, Boolean>());

	/**
	 * Private constructor, so no instance is ever made; every member is static.
	 */
	private Logger2() {
	}

	// ---------------------------------------------------------------- logging

	private static void write(int priority, String tag, Object msg, Throwable tr) {
		// With both fields at their default DEBUG, a VERBOSE (2) line is below 3 and is dropped,
		// while DEBUG, INFO, WARN and ERROR lines pass.
		if (priority < Math.min(level, logLevel)) {
			return;
		}
		// A Throwable passed as the message with no separate throwable still gets its stack trace.
		// log(e) therefore writes e's toString followed by its trace.
		if (tr == null && msg instanceof Throwable) {
			tr = (Throwable) msg;
		}
		// String.valueOf turns a null message into "null" instead of throwing.
		String text = String.valueOf(msg);
		// The stack trace goes on its own line after the message text.
		if (tr != null) {
			text = text + '\n' + Log.getStackTraceString(tr);
		}
		// A null tag ends as DEFAULT_TAG; the one-argument overloads pass DEFAULT_TAG directly.
		Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
	}

	/**
	 * Every method in this group writes at VERBOSE, so at default thresholds all of them are
	 * dropped until level or logLevel is lowered.
	 */
	public static void verbose(String tag, Object msg) { write(Log.VERBOSE, tag, msg, null); }
	public static void verbose(Object msg) { write(Log.VERBOSE, DEFAULT_TAG, msg, null); }
	public static void v(String tag, Object msg) { write(Log.VERBOSE, tag, msg, null); }
	public static void trace(String tag, Object msg) { write(Log.VERBOSE, tag, msg, null); }
	public static void trace(Object msg) { write(Log.VERBOSE, DEFAULT_TAG, msg, null); }
	public static void tagTrace(String tag, Object msg) { write(Log.VERBOSE, tag, msg, null); }
	public static void logVerbose(String tag, Object msg) { write(Log.VERBOSE, tag, msg, null); }

	/**
	 * Every method in this group, including s, m and print, writes at DEBUG. Only the
	 * three-argument debug takes a separate throwable. The other methods still append a trace when
	 * msg itself is a Throwable.
	 */
	public static void debug(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void debug(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void debug(String tag, Object msg, Throwable tr) { write(Log.DEBUG, tag, msg, tr); }
	public static void d(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void d(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void logDebug(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void logDebug(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void logd(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void logD(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void tagDebug(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void debugWithTag(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void debugTagged(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void debugLine(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void debugUntagged(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void debugMessage(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void log(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void log(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void logTagged(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void logWithTag(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void logMessage(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void logMessage(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void logLine(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void logData(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void logTiming(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void logSection(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }
	public static void logEvent(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void s(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void m(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
	public static void print(Object msg) { write(Log.DEBUG, DEFAULT_TAG, msg, null); }

	/**
	 * Every method in this group writes at INFO and takes no separate throwable.
	 */
	public static void info(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
	public static void info(Object msg) { write(Log.INFO, DEFAULT_TAG, msg, null); }
	public static void i(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
	public static void i(Object msg) { write(Log.INFO, DEFAULT_TAG, msg, null); }
	public static void logInfo(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
	public static void logInfo(Object msg) { write(Log.INFO, DEFAULT_TAG, msg, null); }
	public static void logI(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
	public static void infoTagged(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
	public static void infoWithTag(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
	public static void infoTag(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
	public static void tagInfo(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
	public static void infoLine(Object msg) { write(Log.INFO, DEFAULT_TAG, msg, null); }
	public static void infoUntagged(Object msg) { write(Log.INFO, DEFAULT_TAG, msg, null); }

	/**
	 * Every method in this group writes at WARN. report uses DEFAULT_TAG, and only the
	 * three-argument warn takes a separate throwable.
	 */
	public static void warn(String tag, Object msg) { write(Log.WARN, tag, msg, null); }
	public static void warn(Object msg) { write(Log.WARN, DEFAULT_TAG, msg, null); }
	public static void warn(String tag, Object msg, Throwable tr) { write(Log.WARN, tag, msg, tr); }
	public static void w(String tag, Object msg) { write(Log.WARN, tag, msg, null); }
	public static void w(Object msg) { write(Log.WARN, DEFAULT_TAG, msg, null); }
	public static void warning(String tag, Object msg) { write(Log.WARN, tag, msg, null); }
	public static void logWarn(String tag, Object msg) { write(Log.WARN, tag, msg, null); }
	public static void logWarning(String tag, Object msg) { write(Log.WARN, tag, msg, null); }
	public static void logWarning(Object msg) { write(Log.WARN, DEFAULT_TAG, msg, null); }
	public static void tagWarn(String tag, Object msg) { write(Log.WARN, tag, msg, null); }
	public static void report(Object msg) { write(Log.WARN, DEFAULT_TAG, msg, null); }

	/**
	 * Every method in this group writes at ERROR. The three-argument error, logError, logThrowable
	 * and logException attach tr, and the rest attach a trace only when msg is a Throwable.
	 */
	public static void error(String tag, Object msg) { write(Log.ERROR, tag, msg, null); }
	public static void error(Object msg) { write(Log.ERROR, DEFAULT_TAG, msg, null); }
	public static void error(String tag, Object msg, Throwable tr) { write(Log.ERROR, tag, msg, tr); }
	public static void e(String tag, Object msg) { write(Log.ERROR, tag, msg, null); }
	public static void e(Object msg) { write(Log.ERROR, DEFAULT_TAG, msg, null); }
	public static void logError(String tag, Object msg) { write(Log.ERROR, tag, msg, null); }
	public static void logError(Object msg) { write(Log.ERROR, DEFAULT_TAG, msg, null); }
	public static void logError(String tag, Object msg, Throwable tr) { write(Log.ERROR, tag, msg, tr); }
	public static void errorWithTag(String tag, Object msg) { write(Log.ERROR, tag, msg, null); }
	public static void logThrowable(String tag, Object msg, Throwable tr) { write(Log.ERROR, tag, msg, tr); }
	public static void logException(String tag, Object msg, Throwable tr) { write(Log.ERROR, tag, msg, tr); }

	// ---------------------------------------------------------------- tags

	public static String defaultTag() {
		// Returns the same constant the untagged log overloads use.
		return DEFAULT_TAG;
	}

	public static String tagOf(Class<?> cls) {
		// Returns the simple name, for example "Logger2" for Logger2.class. A null class gives
		// DEFAULT_TAG rather than throwing.
		return cls == null ? DEFAULT_TAG : cls.getSimpleName();
	}

	/**
	 * makeTag, tagFor, getTag, tag, init, register and registerClass all return tagOf's result and
	 * record nothing.
	 */
	public static String makeTag(Class<?> cls) { return tagOf(cls); }
	public static String tagFor(Class<?> cls) { return tagOf(cls); }
	public static String getTag(Class<?> cls) { return tagOf(cls); }
	public static String tag(Class<?> cls) { return tagOf(cls); }
	public static String init(Class<?> cls) { return tagOf(cls); }
	public static String register(Class<?> cls) { return tagOf(cls); }
	public static String registerClass(Class<?> cls) { return tagOf(cls); }

	// ---------------------------------------------------------------- receivers and broadcasts

	public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// ContextCompat adds the not-exported flag for the running platform. The result is the
		// current sticky intent that matches the filter, or null.
		return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * registerReceiverCompat, registerBroadcastReceiverForInternal and registerLocalReceiver all
	 * register with the same not-exported flag.
	 */
	public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		return registerReceiver(context, receiver, filter);
	}

	public static Intent registerBroadcastReceiverForInternal(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		return registerReceiver(context, receiver, filter);
	}

	/** App-internal receivers: they get this app's broadcasts only (see sendLocalBroadcast). */
	public static Intent registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		return registerReceiver(context, receiver, filter);
	}

	/** An app-internal broadcast: to a named receiver class, or to this app's registered receivers. */
	public static void sendLocalBroadcast(Context context, Intent intent) {
		// Goes through context.sendBroadcast, not an in-process bus, so delivery is the same as
		// sendBroadcast's.
		sendBroadcast(context, intent);
	}

	/** Sends the broadcast to this app only. */
	public static void sendBroadcast(Context context, Intent intent) {
		// Only fully implicit intents, with neither a component nor a package, are pinned to this
		// package. The caller's Intent object keeps the package set after the call.
		if (intent.getComponent() == null && intent.getPackage() == null) {
			intent.setPackage(context.getPackageName());
		}
		// An intent that already names a component or another package is sent unchanged.
		context.sendBroadcast(intent);
	}

	/**
	 * sendAppBroadcast, broadcast, sendBroadcastIntent, sendBroadcastCompat and dispatch all go
	 * through sendBroadcast's package pinning.
	 */
	public static void sendAppBroadcast(Context context, Intent intent) { sendBroadcast(context, intent); }
	public static void broadcast(Context context, Intent intent) { sendBroadcast(context, intent); }
	public static void sendBroadcastIntent(Context context, Intent intent) { sendBroadcast(context, intent); }
	public static void sendBroadcastCompat(Context context, Intent intent) { sendBroadcast(context, intent); }
	public static void dispatch(Context context, Intent intent) { sendBroadcast(context, intent); }

	/**
	 * Returns true once sendBroadcast returns. A RuntimeException is logged at ERROR with the
	 * intent and gives false; other throwables are not caught.
	 */
	public static boolean sendBroadcastSafely(Context context, Intent intent) {
		try {
			sendBroadcast(context, intent);
			return true;
		} catch (RuntimeException e) {
			error(DEFAULT_TAG, "sendBroadcast failed: " + intent, e);
			return false;
		}
	}

	/**
	 * For example, an intent that no activity handles throws ActivityNotFoundException, a
	 * RuntimeException, so the method logs it and answers false.
	 */
	public static boolean startActivitySafely(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			error(DEFAULT_TAG, "startActivity failed: " + intent, e);
			return false;
		}
	}

	/**
	 * sendReport and dispatchIntent start an activity through startActivitySafely and return its
	 * result.
	 */
	public static boolean sendReport(Context context, Intent intent) { return startActivitySafely(context, intent); }
	public static boolean dispatchIntent(Context context, Intent intent) { return startActivitySafely(context, intent); }

	/**
	 * startService returns a ComponentName when a service matched and null when none did, so a
	 * null result gives false.
	 */
	public static boolean sendServiceIntent(Context context, Intent intent) {
		try {
			// A RuntimeException from startService, such as the IllegalStateException that newer
			// platforms throw for background starts, is logged and gives false.
			return context.startService(intent) != null;
		} catch (RuntimeException e) {
			error(DEFAULT_TAG, "startService failed: " + intent, e);
			return false;
		}
	}

	// ---------------------------------------------------------------- preferences

	/** Moves the SharedPreferences file {@code name} into {@code store}, once. */
	public static int importPreferences(Context context, String name, SharedPreferences store) {
		// getSharedPreferences creates the file when it does not exist yet, so an unknown name
		// yields an empty map.
		SharedPreferences old = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Map<String, ?> all = old.getAll();
		// Nothing to move, or nowhere to move it: the result is 0 and the old file is left as it
		// is.
		if (all.isEmpty() || store == null) {
			return 0;
		}
		int count;
		if (store instanceof MMKV) {
			// MMKV's own importer copies the entries and supplies the count.
			count = ((MMKV) store).importFromSharedPreferences(old);
		} else {
			// Any other store is filled entry by entry with a matching typed put.
			// SharedPreferences holds only these six value types, so each entry finds a branch.
			SharedPreferences.Editor editor = store.edit();
			for (Map.Entry<String, ?> entry : all.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
				else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
				else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
				else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
				else if (value instanceof String) editor.putString(entry.getKey(), (String) value);
				else if (value instanceof java.util.Set) editor.putStringSet(entry.getKey(), (java.util.Set<String>) value);
			}
			// apply writes asynchronously, so the store's disk copy may lag behind the returned
			// count.
			editor.apply();
			// The count here is the number of entries read from the old file.
			count = all.size();
		}
		// Clearing the old file makes the import happen once. A first call with 5 keys returns 5,
		// and a second call finds the file empty and returns 0.
		old.edit().clear().apply();
		return count;
	}

	/**
	 * importSharedPreferences, initStore, migratePreferences and migrateToMmkv all run
	 * importPreferences unchanged.
	 */
	public static int importSharedPreferences(Context context, String name, SharedPreferences store) { return importPreferences(context, name, store); }
	public static int initStore(Context context, String name, SharedPreferences store) { return importPreferences(context, name, store); }
	public static int migratePreferences(Context context, String name, SharedPreferences store) { return importPreferences(context, name, store); }
	public static int migrateToMmkv(Context context, String name, SharedPreferences store) { return importPreferences(context, name, store); }

	/** Like importPreferences, for a store given as any object; one that is no store takes nothing. */
	public static int initPreferences(Context context, String name, Object store) {
		// null or any object that is not a SharedPreferences fails this test.
		if (store instanceof SharedPreferences) {
			return importPreferences(context, name, (SharedPreferences) store);
		}
		// The old file is left untouched in this case.
		warn(DEFAULT_TAG, "no store to import " + name + " into");
		return 0;
	}

	// ---------------------------------------------------------------- files and zips

	public static String joinPath(Object... parts) {
		// Joins the parts with File.separatorChar, which is '/' on Android.
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// null parts are skipped without adding a separator.
			if (part == null) continue;
			// A File contributes its path, and any other object its toString.
			String p = part instanceof File ? ((File) part).getPath() : part.toString();
			// A separator is added only between parts, and only when the text so far does not
			// already end in one. joinPath("/data/", "x") gives "/data/x", and joinPath("/data",
			// new File("a/b"), "c.txt") gives "/data/a/b/c.txt".
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
				sb.append(File.separatorChar);
			}
			sb.append(p);
		}
		return sb.toString();
	}

	/**
	 * Returns joinPath's result unchanged.
	 */
	public static String buildPath(Object... parts) {
		return joinPath(parts);
	}

	public static void closeQuietly(Closeable closeable) {
		// A null argument is ignored, so callers can pass a stream that never opened.
		if (closeable == null) return;
		try {
			// An IOException from close is dropped; other exceptions still propagate.
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Returns the number of bytes copied, which is 0 for empty input, or -1 after logging an
	 * IOException. It closes neither stream; the caller owns both.
	 */
	public static long copyStream(InputStream in, OutputStream out) {
		long total = 0;
		// The data moves through an 8192-byte buffer. The total is a long, so inputs over 2 GiB
		// count correctly.
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
			}
			// Flushing makes buffered output streams hand on their last bytes before the count is
			// returned.
			out.flush();
		} catch (IOException e) {
			error(DEFAULT_TAG, "copyStream failed", e);
			return -1;
		}
		return total;
	}

	/**
	 * Returns true only when both files opened and copyStream finished without an IOException.
	 */
	public static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// A directory target receives a file of the same name, so copyFile(/a/x.db, /b) writes
			// /b/x.db.
			if (to.isDirectory()) {
				to = new File(to, from.getName());
			}
			in = new FileInputStream(from);
			// FileOutputStream truncates an existing target before writing.
			out = new FileOutputStream(to);
			return copyStream(in, out) >= 0;
		} catch (IOException e) {
			error(DEFAULT_TAG, "copyFile failed: " + from, e);
			return false;
		} finally {
			// Both streams are closed on every path, including when only the input opened.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static boolean deleteDirectory(String path) {
		// A null path gives false without touching the file system.
		return path != null && deleteDirectory(new File(path));
	}

	public static boolean deleteDirectory(File dir) {
		// A missing or null directory gives false.
		if (dir == null || !dir.exists()) return false;
		// listFiles returns null for a plain file, so a file argument skips the loop and is
		// deleted directly.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are deleted depth first, and their results are ignored.
				if (child.isDirectory()) deleteDirectory(child);
				else child.delete();
			}
		}
		// The result reflects only the directory itself, which fails to delete if any child
		// remained.
		return dir.delete();
	}

	/** The installed APK of this app, or null when it cannot be opened. */
	public static ZipFile openApkZip() {
		// The caller must close the returned ZipFile.
		try {
			// Reads AppGlobals.appContext; when it is null, the NullPointerException is caught
			// below and the method returns null.
			return new ZipFile(AppGlobals.appContext.getApplicationInfo().sourceDir);
		} catch (Exception e) {
			error(DEFAULT_TAG, "openApkZip failed", e);
			return null;
		}
	}

	/** Copies the entries of {@code zipPath} under {@code prefix} into {@code outputDir}. */
	public static int extractZipEntries(String zipPath, String prefix, String outputDir) {
		// Counts only the entries that were copied completely.
		int count = 0;
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			File outRoot = new File(outputDir).getCanonicalFile();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// Directories, entries outside the prefix, and the entry equal to the prefix
				// itself are skipped. With prefix "assets/web/", the entry "assets/web/css/a.css"
				// goes to outputDir/css/a.css.
				if (entry.isDirectory() || !name.startsWith(prefix) || name.length() == prefix.length()) continue;
				File target = new File(outRoot, name.substring(prefix.length())).getCanonicalFile();
				// An entry whose resolved path lies outside outRoot, such as one containing "../",
				// is skipped.
				if (!target.getPath().startsWith(outRoot.getPath())) continue;
				// Parent folders are created first, because FileOutputStream does not create them.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				// Both streams of each entry are closed even when its copy fails, and the loop
				// goes on to the next entry.
				try {
					if (copyStream(in, out) >= 0) count++;
				} finally {
					closeQuietly(in);
					closeQuietly(out);
				}
			}
		} catch (IOException e) {
			error(DEFAULT_TAG, "extractZipEntries failed: " + zipPath, e);
		} finally {
			// ZipFile is Closeable, so closeQuietly also releases the archive on every path.
			closeQuietly(zip);
		}
		return count;
	}

	/** Whether the APK at {@code apkPath} holds assets/{@code fileName}. */
	public static boolean hasAssetFile(String apkPath, String fileName) {
		// Looks up the exact entry name; for example, hasAssetFile(apk, "config.json") checks
		// "assets/config.json".
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			return zip.getEntry("assets/" + fileName) != null;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(zip);
		}
	}

	/**
	 * Returns hasAssetFile's result unchanged.
	 */
	public static boolean assetExists(String apkPath, String fileName) {
		return hasAssetFile(apkPath, fileName);
	}

	// ---------------------------------------------------------------- encoding

	public static String encode(int length, boolean noWrap, byte[] data, int flags) {
		// Encodes data from offset 0 for length bytes. noWrap ORs NO_WRAP into the flags, so flags
		// DEFAULT with noWrap true becomes NO_WRAP, and the output has no line breaks.
		return Base64.encodeToString(data, 0, length, noWrap ? (flags | Base64.NO_WRAP) : flags);
	}

	/**
	 * NO_WRAP gives a single line with no trailing newline.
	 */
	public static String encodeBytes(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * DEFAULT decoding accepts line breaks, and input that is not Base64 throws
	 * IllegalArgumentException to the caller.
	 */
	public static byte[] decodeBase64(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	/** Hex HMAC-SHA256 of {@code text} with {@code secret}. */
	public static String sign(String secret, String text) {
		// Both the key and the text are used as their UTF-8 bytes.
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
			// The SHA-256 digest is 32 bytes long.
			byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// %02x formats a Byte as two lowercase hex digits using its unsigned value, so byte -1
			// gives "ff" and the whole result has 64 characters.
			for (byte b : digest) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			error(DEFAULT_TAG, "sign failed", e);
			return "";
		}
	}

	public static String bundleToString(Bundle bundle) {
		// A null bundle gives the text "null", as String.valueOf would.
		if (bundle == null) return "null";
		StringBuilder sb = new StringBuilder("Bundle{");
		for (String k : bundle.keySet()) {
			// Keys come in the bundle's keySet order. A bundle holding a=1 gives "Bundle{ a=1; }",
			// and an empty bundle gives "Bundle{ }".
			sb.append(' ').append(k).append('=').append(bundle.get(k)).append(';');
		}
		return sb.append(" }").toString();
	}

	// ---------------------------------------------------------------- formats

	public static String formatSize(long bytes) {
		// Reads AppGlobals.appContext; with a context the platform formatter chooses units and
		// locale.
		Context context = AppGlobals.appContext;
		if (context != null) {
			return Formatter.formatFileSize(context, bytes);
		}
		// Values below 1024, including negative ones, print as whole bytes, for example "512 B".
		if (bytes < 1024) return bytes + " B";
		// exp is the power of 1024 below the value: 1536 gives log ratio 1.06 and exp 1, so the
		// result is "1.50 KB".
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		// The unit letter is taken from "KMGTPE" at exp - 1, so exp 3 gives "G"; the number uses
		// two decimals in the default locale.
		return String.format(java.util.Locale.getDefault(), "%.2f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
	}

	public static String formatDate(Context context, Date date) {
		// Uses the short date format from the context's locale and user settings.
		return DateFormat.getDateFormat(context).format(date);
	}

	public static String formatTime(Context context, Date date) {
		// Follows the device's 12- or 24-hour setting through the context.
		return DateFormat.getTimeFormat(context).format(date);
	}

	public static String formatTime(long timestamp) {
		// Takes epoch milliseconds and uses java.text's default style in the default locale,
		// without the context-based settings of the overloads above.
		return java.text.DateFormat.getDateTimeInstance().format(new Date(timestamp));
	}

	public static String formatDateTime(Context context, Date date) {
		// Joins the date and the time with a single space.
		return formatDate(context, date) + " " + formatTime(context, date);
	}

	public static float q(Context context, float dp) {
		// Converts dp to pixels with the screen density, unrounded; at density 2.0, 16 dp gives 32
		// px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static float dpToPx(Context context, float dp) {
		// Returns q's result unchanged.
		return q(context, dp);
	}

	/** The currency symbol as the store's formatted price shows it, else the code's own symbol. */
	public static String formatCurrency(String formattedPrice, String currencyCode) {
		if (formattedPrice != null) {
			// Strips digits, whitespace, dots, commas and no-break spaces: "$4.99" gives "$",
			// "4,99 €" gives "€", and "US$ 1.00" gives "US$".
			String symbol = formattedPrice.replaceAll("[\\d\\s.,\\u00a0]", "");
			// A price made only of digits and separators leaves nothing, so the currency code is
			// used instead.
			if (!symbol.isEmpty()) return symbol;
		}
		try {
			// The symbol for the code depends on the default locale.
			return Currency.getInstance(currencyCode).getSymbol();
		} catch (Exception e) {
			// An unknown or null code throws and is caught; the code itself, or an empty string
			// for null, is returned.
			return currencyCode == null ? "" : currencyCode;
		}
	}

	/**
	 * getCurrencySymbol and currencySymbol return formatCurrency's result unchanged.
	 */
	public static String getCurrencySymbol(String formattedPrice, String currencyCode) { return formatCurrency(formattedPrice, currencyCode); }
	public static String currencySymbol(String formattedPrice, String currencyCode) { return formatCurrency(formattedPrice, currencyCode); }

	/** A per-month price applies to a plan of at least a year with a price and a shown amount. */
	public static boolean shouldShowPerMonth(int years, long priceMicros, String perMonth) {
		// All three conditions must hold. For example, years 1, priceMicros 12000000 and perMonth
		// "1.00" give true, while years 0 or an empty perMonth give false.
		return years >= 1 && priceMicros > 0 && !TextUtils.isEmpty(perMonth);
	}

	/**
	 * shouldUseShortFormat and isIntroDurationValid apply exactly the same three tests.
	 */
	public static boolean shouldUseShortFormat(int years, long priceMicros, String perMonth) { return shouldShowPerMonth(years, priceMicros, perMonth); }
	public static boolean isIntroDurationValid(int years, long priceMicros, String perMonth) { return shouldShowPerMonth(years, priceMicros, perMonth); }

	// ---------------------------------------------------------------- device, packages, permissions

	public static boolean isOreoOrLater() {
		// True from API 26 on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static boolean isDevice(String manufacturer, String model) {
		// Matching ignores case. An empty or null model matches any model from that manufacturer,
		// and a null manufacturer throws.
		return manufacturer.equalsIgnoreCase(Build.MANUFACTURER)
				&& (TextUtils.isEmpty(model) || model.equalsIgnoreCase(Build.MODEL));
	}

	public static boolean isNetworkAvailable() {
		// Reads AppGlobals.appContext; a null context answers false.
		Context context = AppGlobals.appContext;
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a network in the connected state counts; a network still connecting gives false.
		return info != null && info.isConnected();
	}

	public static boolean isMainProcess(Context context) {
		// Finds this process's entry by pid and compares its name with the package name. A process
		// named with a suffix such as ":remote" gives false.
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) return context.getPackageName().equals(info.processName);
			}
		}
		// When the process list is unavailable or holds no entry for this pid, the answer is true.
		return true;
	}

	/** First call for a context answers false and marks it; later calls answer true. */
	public static synchronized boolean isInitialized(Context context) {
		// Set.add returns true only for a new context, so the first call gives false and later
		// calls give true until the context is collected.
		return !initializedContexts.add(context);
	}

	/** The overlay permission that web guard, lock screens and alerts need from Android 10 on. */
	public static boolean canDrawOverlays(Context context) {
		// Below API 23 the answer is true without a check; from API 23 on it is
		// Settings.canDrawOverlays.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	/**
	 * Each of these nine methods returns exactly canDrawOverlays' result, whatever its name.
	 */
	public static boolean isPermissionGranted(Context context) { return canDrawOverlays(context); }
	public static boolean isGranted(Context context) { return canDrawOverlays(context); }
	public static boolean isReady(Context context) { return canDrawOverlays(context); }
	public static boolean isEnabled(Context context) { return canDrawOverlays(context); }
	public static boolean hasRequiredPermission(Context context) { return canDrawOverlays(context); }
	public static boolean checkPermission(Context context) { return canDrawOverlays(context); }
	public static boolean canUseSafeSurfing(Context context) { return canDrawOverlays(context); }
	public static boolean isLoggingEnabled(Context context) { return canDrawOverlays(context); }
	public static boolean hasLockPermission(Context context) { return canDrawOverlays(context); }

	/** Before Android 6 the lock overlay needs no runtime grant. */
	public static boolean isLockEnforced() {
		// So from API 23 on this is always false.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}

	public static boolean isLockAvailable(Context context) {
		// Needs a window manager, and then either a pre-23 platform or the overlay grant.
		// isLockEnforced stops the evaluation before canDrawOverlays on those older versions.
		return context.getSystemService(Context.WINDOW_SERVICE) != null && (isLockEnforced() || canDrawOverlays(context));
	}

	/** Before Android 8 a background service may be started to keep the monitor running. */
	public static boolean shouldEnsureMonitor(Context context) {
		// True only below API 26, whatever context is passed.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
	}

	/** Overlay exemption on versions that grant it at install time. */
	public static boolean isAlertWindowExempt() {
		// Same test as isLockEnforced: true only below API 23.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}

	public static boolean hasUsageAccess(Context context) {
		AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Without an AppOps service the answer is no.
		if (ops == null) return false;
		int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
		// Only MODE_ALLOWED counts. MODE_DEFAULT, where the user never chose, answers false.
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	public static int uidOf(Context context, String packageName) {
		try {
			// Returns the package's Linux uid.
			return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed gives -1.
			return -1;
		}
	}

	/** A system app, preinstalled with the device. */
	public static boolean isKnownPackage(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			// Tests the FLAG_SYSTEM bit of the application's flags.
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed counts as not a system app.
			return false;
		}
	}

	/** A package that is disabled, or no longer installed. */
	public static boolean isPackageBlocked(Context context, String packageName) {
		try {
			// Reads the enabled flag of the installed package.
			return !context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed counts as blocked.
			return true;
		}
	}

	public static String getDefaultLauncherPackage(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Asks which activity the HOME intent resolves to by default.
		ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		// Returns null when nothing resolves or the result has no activity.
		return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
	}

	/** Apps that must never be locked or listed: this app, the launcher and the given ones. */
	public static boolean X(Context context, String packageName, String className, Collection<?> excluded) {
		// A null package is excluded. The cheap checks run before the package-manager query for
		// the launcher.
		if (packageName == null) return true;
		if (packageName.equals(context.getPackageName())) return true;
		// Any collection works; membership uses its contains with the package name.
		if (excluded != null && excluded.contains(packageName)) return true;
		// className plays no part in the result.
		return packageName.equals(getDefaultLauncherPackage(context));
	}

	public static boolean isLegitimate(Context context, String packageName, String className, Collection<?> excluded) {
		// Returns X's result unchanged.
		return X(context, packageName, className, excluded);
	}

	public static ArrayList<String> listBrowserPackages(Context context) {
		ArrayList<String> result = new ArrayList<>();
		// The query uses a plain http VIEW intent, so each app that handles web links is listed.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
		// MATCH_ALL also includes activities that are not defaults.
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(view, PackageManager.MATCH_ALL)) {
			// A package with several matching activities is added once, in query order.
			if (info.activityInfo != null && !result.contains(info.activityInfo.packageName)) {
				result.add(info.activityInfo.packageName);
			}
		}
		return result;
	}

	public static Resources getPackageResources(Context context, String packageName) {
		try {
			return context.getPackageManager().getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed gives null.
			return null;
		}
	}

	/** The string named {@code name} in another package's resources, or null. */
	public static String getStringByName(String packageName, Resources res, String name) {
		// A null Resources, for example from getPackageResources for a missing package, gives
		// null.
		if (res == null || name == null) return null;
		int id = res.getIdentifier(name, "string", packageName);
		// getIdentifier returns 0 when packageName has no string resource of that name.
		if (id == 0) return null;
		try {
			// For example, name "app_name" returns that package's app_name string in the current
			// configuration.
			return res.getString(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public static String getResourceString(String packageName, Resources res, String name) {
		// Returns getStringByName's result unchanged.
		return getStringByName(packageName, res, name);
	}
}
