/*
 * Coordinates the MPA feedback and data collection modules behind one lazily created manager. The
 * setters write product, license, logging and SPN settings into three SharedPreferences stores:
 * the manager's own store through prefsHolder.payload, the data collector's store and the feedback
 * module's prefs. start checks that product info and the SPN setting exist, marks data collection
 * started, moves the feedback sender into its running state and then sets is_started. After that,
 * setDataCollectEnabled, setFeedbackFrequency and setSpnSetting return without effect, and
 * sendFeedback starts working. So the expected order is the setters, then one start, then
 * feedback.
 */
package com.pelsavio.mpa;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.dispatch2.TaggedHolder;
import app.melrebex.ResourceRegistry;
import app.tasks.ActionModeCallbackWrapper;
import app.text2.EnumMappers;
import app.usage.db.PermissionDescriptionBinding;

import com.bumptech.glide.g_2;
import com.pelsavio.mpa.datacollect.DataCollectManager;
import com.pelsavio.mpa.feedback.FeedbackListener;
import com.pelsavio.mpa.feedback.FeedbackManager;
import com.pelsavio.mpa.feedback.FeedbackSender;
import com.pelsavio.mpa.feedback.PipeStreamSource;

import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.FeedbackDbHelper;

public final class MpaManager extends MpaUtil {

	public static final String TAG = "MPA." + MpaUtil.class.getSimpleName();

	public static MpaManager instance;

	public DataCollectManager dataCollector;
	public TaggedHolder prefsHolder;
	public FeedbackManager feedbackModule;

	/**
	 * Synchronized so concurrent first calls build only one manager; all three collaborators get
	 * the application context, and later calls ignore their argument.
	 */
	public static synchronized MpaManager getInstance(Context context) {
		if (instance == null) {
			MpaManager manager = new MpaManager();
			Context appContext = context.getApplicationContext();
			manager.feedbackModule = FeedbackManager.getInstance(appContext);
			manager.dataCollector = DataCollectManager.getInstance(appContext);
			manager.prefsHolder = new TaggedHolder(appContext, 18);
			instance = manager;
		}
		return instance;
	}

	/**
	 * <p>Submit a text feedback. MPA must be started first.
	 * <p>If you want to send feedback to specific URL, then call setSpnSetting first.
	 *
	 * @see #setSpnSetting(ResourceRegistry)
	 *
	 * @param tag message tag, category of the feedback
	 * @param content message content
	 * @param listener the callback listener
	 * @return Return the result of the submission, or null if MPA is not started
	 */
	public String sendFeedback(final String tag, final String content, FeedbackListener listener) {
		if (MpaLog.DEBUG) Log.d(TAG, "feedbackText");

		// Until the manager reports started, feedback is refused with null and nothing is
		// submitted.
		if (!prefsHolder.isStarted()) {
			if (MpaLog.WARN) Log.w(TAG, "MPA is not started. Feedback is cancelled.");
			return null;
		}

		PermissionDescriptionBinding info = createFeedbackInfo();
		String msgContent = EnumMappers.concat3(tag, "|", content);
		return feedbackModule.submit(3, msgContent, info, listener);
	}

	/**
	 * Rebuilds the feedback info from the values setFeedbackInfo stored in the manager's prefs;
	 * any key never written comes back null.
	 */
	public PermissionDescriptionBinding createFeedbackInfo() {
		PermissionDescriptionBinding info = new PermissionDescriptionBinding(0);
		info.productInfo = new PipeStreamSource();
		SharedPreferences prefs = (SharedPreferences) prefsHolder.payload;
		((PipeStreamSource) info.productInfo).pid = prefs.getString("pid", null);
		((PipeStreamSource) info.productInfo).licensePid = prefs.getString("license_pid", null);
		((PipeStreamSource) info.productInfo).vid = prefs.getString("vid", null);
		((PipeStreamSource) info.productInfo).productCode = prefs.getString("product_code", null);
		((PipeStreamSource) info.productInfo).productVersion = prefs.getString("product_version", null);
		// The stage string maps back to numbers: INT to 1, BETA to 2, and PROD, any other value or
		// the unset default to 3. setFeedbackInfo writes the reverse mapping.
		String stage = prefs.getString("product_stage", "PROD");
		((PipeStreamSource) info.productInfo).stage = stage.equals("INT") ? 1
				: stage.equals("BETA") ? 2
						: 3;

		// The license fields callback, context, wrappers and menuMap are filled from product_guid,
		// hashed_sn, hashed_pk and hashed_account_id in that order.
		info.licenseInfo = new ActionModeCallbackWrapper();
		((ActionModeCallbackWrapper) info.licenseInfo).callback = prefs.getString("product_guid", null);
		((ActionModeCallbackWrapper) info.licenseInfo).context = prefs.getString("hashed_sn", null);
		((ActionModeCallbackWrapper) info.licenseInfo).wrappers = prefs.getString("hashed_pk", null);
		((ActionModeCallbackWrapper) info.licenseInfo).menuMap = prefs.getString("hashed_account_id", null);
		return info;
	}

	/**
	 * <p>Enable data collection, default is enabling.
	 * <p>It must be called before start(). Otherwise, this setting will be cancelled.
	 */
	public void setDataCollectEnabled() {
		if (MpaLog.DEBUG) Log.d(TAG, "setDataCollectEnabled: true");

		// Once started, the call only logs and returns.
		if (prefsHolder.isStarted()) {
			if (MpaLog.WARN)
				Log.w(TAG, "MPA is started, so setDataCollectEnabled is cancelled. It must be called before start MPA.");
			return;
		}

		// Writes only when the stored flag is false, since a missing key already reads as true.
		if (true != ((SharedPreferences) prefsHolder.payload).getBoolean("is_data_collect_enabled", true)) {
			((SharedPreferences) prefsHolder.payload).edit().putBoolean("is_data_collect_enabled", true).commit();
		}
	}

	/**
	 * <p>Set your product information for feedback. Let's submit feedback now!
	 * <p>If you want to send feedback to specific URL, then call setSpnSetting first.
	 *
	 * @see #setSpnSetting(ResourceRegistry)
	 *
	 * @param info the information of your product
	 */
	public void setFeedbackInfo(PermissionDescriptionBinding info) {
		if (MpaLog.DEBUG) Log.d(TAG, "Set feedback info");

		// All validation runs before any write, so rejected info leaves the three stores
		// untouched. Non-empty productCode, productVersion, license callback and pid are required.
		if (((PipeStreamSource) info.productInfo) == null || ((ActionModeCallbackWrapper) info.licenseInfo) == null
				|| TextUtils.isEmpty((String) ((PipeStreamSource) info.productInfo).productCode)
				|| TextUtils.isEmpty((String) ((PipeStreamSource) info.productInfo).productVersion)
				|| TextUtils.isEmpty((String) ((ActionModeCallbackWrapper) info.licenseInfo).callback)
				|| TextUtils.isEmpty((String) ((PipeStreamSource) info.productInfo).pid)) {
			throw new IllegalArgumentException("pid, productCode, productVersion and licenseGuid must be set");
		}

		SharedPreferences prefs = (SharedPreferences) prefsHolder.payload;
		(prefs).edit().putString("product_code", (String) ((PipeStreamSource) info.productInfo).productCode).apply();
		(prefs).edit().putString("product_version", (String) ((PipeStreamSource) info.productInfo).productVersion).apply();

		// Any stage other than 1 or 2 is stored as PROD, matching the reverse mapping in
		// createFeedbackInfo.
		String stage = (1 == ((PipeStreamSource) info.productInfo).stage) ? "INT" : (2 == ((PipeStreamSource) info.productInfo).stage) ? "BETA" : "PROD";
		(prefs).edit().putString("product_stage", stage).apply();

		(prefs).edit().putString("pid", (String) ((PipeStreamSource) info.productInfo).pid).apply();
		(prefs).edit().putString("license_pid", (String) ((PipeStreamSource) info.productInfo).licensePid).apply();
		(prefs).edit().putString("vid", (String) ((PipeStreamSource) info.productInfo).vid).apply();
		(prefs).edit().putString("product_guid", (String) ((ActionModeCallbackWrapper) info.licenseInfo).callback).apply();
		(prefs).edit().putString("hashed_sn", (String) ((ActionModeCallbackWrapper) info.licenseInfo).context).apply();
		(prefs).edit().putString("hashed_pk", (String) ((ActionModeCallbackWrapper) info.licenseInfo).wrappers).apply();
		(prefs).edit().putString("hashed_account_id", (String) ((ActionModeCallbackWrapper) info.licenseInfo).menuMap).apply();

		(prefs).edit().putString("schema_id_paltinum_mobile", "platinum_004").apply();
		(prefs).edit().putString("schema_id_product", "platinum_003").apply();

		// The same stage string is recomputed for the collector and feedback stores below.
		String stageRaw = (1 == ((PipeStreamSource) info.productInfo).stage) ? "INT" : (2 == ((PipeStreamSource) info.productInfo).stage) ? "BETA" : "PROD";

		// Product info for the data collection module
		String productGuid = (String) ((ActionModeCallbackWrapper) info.licenseInfo).callback;
		String productCode = (String) ((PipeStreamSource) info.productInfo).productCode;
		String productVersion = (String) ((PipeStreamSource) info.productInfo).productVersion;
		if (MpaLog.DEBUG) {
			Log.d(DataCollectManager.TAG, "Set product info: " + productCode + ", " + productVersion + ", "
					+ productGuid + ", " + stageRaw);
		}
		if (TextUtils.isEmpty(productGuid) || TextUtils.isEmpty(productVersion) || TextUtils.isEmpty(productGuid)
				|| TextUtils.isEmpty(stageRaw)) {
			throw new IllegalArgumentException("productCode, productVersion, productGuid and productStage must be set");
		}
		// The product GUID, code, version and stage are copied into the data collector's store,
		// most of them with synchronous commits.
		g_2 collectStore = dataCollector.store;
		((SharedPreferences) collectStore.b).edit().putString("product_guid", productGuid).apply();
		SharedPreferences collectPrefs = (SharedPreferences) collectStore.b;
		collectPrefs.edit().putString("product_code", productCode).commit();
		collectPrefs.edit().putString("product_version", productVersion).commit();
		collectPrefs.edit().putString("product_stage", stageRaw).commit();

		// Sender info for the feedback module
		String pid = (String) ((PipeStreamSource) info.productInfo).pid;
		SharedPreferences feedbackPrefs = feedbackModule.mpaPrefs.prefs;
		feedbackPrefs.edit().putString("product_guid", productGuid).commit();
		// A name-based UUID of the product GUID's bytes in the default charset, so the same GUID
		// always yields the same spn_guid.
		String spnGuid = UUID.nameUUIDFromBytes(productGuid.getBytes()).toString();
		(feedbackPrefs).edit().putString("spn_guid", spnGuid).apply();
		// The feedback store keeps the product pid under product_id.
		feedbackPrefs.edit().putString("product_id", pid).commit();
		feedbackPrefs.edit().putString("product_version", productVersion).commit();
		feedbackPrefs.edit().putString("product_stage", stageRaw).commit();
	}

	/**
	 * <p>Set feedback send frequency to one week, default is one day.
	 * <p>It must be called before start(). Otherwise, this setting will be cancelled.
	 *
	 */
	public void setFeedbackFrequency() {
		if (MpaLog.DEBUG) Log.d(TAG, "setFeedbackFrequency:" + "Weekly");

		// Once started, nothing is written. Otherwise feedback_interval becomes 604800000 ms (7 ×
		// 86400000 ms, one week), replacing the one-day default that start falls back to.
		if (prefsHolder.isStarted()) {
			if (MpaLog.WARN)
				Log.w(TAG, "MPA is started, so setFeedbackFrequency is cancelled. It must be called before start MPA.");
			return;
		}

		// one week
		(feedbackModule.mpaPrefs.prefs).edit().putLong("feedback_interval", 604800000L).apply();
	}

	/**
	 * <p>Disable MPA related logging.
	 */
	public void disableLogging() {
		if (MpaLog.DEBUG) Log.d(TAG, "setLogEnabled: false");
		// Clears all five MpaLog level flags in memory, so every guarded log call in this class is
		// skipped from now on, and persists log_enabled as false.
		MpaLog.VERBOSE = false;
		MpaLog.DEBUG = false;
		MpaLog.INFO = false;
		MpaLog.WARN = false;
		MpaLog.ERROR = false;

		((SharedPreferences) prefsHolder.payload).edit().putBoolean("log_enabled", false).commit();
	}

	/**
	 * <p>Set SPN feedback setting
	 * <p>It must be called before start().
	 *
	 * @param settings the settings of SPN feedback service
	 */
	public void setSpnSetting(ResourceRegistry settings) {
		if (MpaLog.DEBUG) Log.d(TAG, "setSpnSetting");

		if (prefsHolder.isStarted()) {
			if (MpaLog.WARN)
				Log.w(TAG, "MPA is started, so setSpnSetting is cancelled. It must be called before start MPA.");
			return;
		}

		// Going by the keys written below, settings.context is the cert file path and
		// settings.preferenceHolder the default URL; both are required before anything is stored.
		if (TextUtils.isEmpty((String) settings.context)) {
			throw new IllegalStateException("You must set cert file path");
		}
		if (TextUtils.isEmpty((String) settings.preferenceHolder)) {
			throw new IllegalStateException("You must set default url");
		}
		SharedPreferences feedbackPrefs = feedbackModule.mpaPrefs.prefs;
		(feedbackPrefs).edit().putString("spn_cert_file_path", (String) settings.context).apply();
		(feedbackPrefs).edit().putString("default_url", (String) settings.preferenceHolder).apply();
		// The locale map is read as a TreeMap keyed by Locale; an empty map writes no spn_url_map
		// and leaves any earlier one in place.
		TreeMap urlMap = (TreeMap) settings.localeStrings;
		if (urlMap.size() > 0) {
			// Store the locale-specific URLs as a JSON array
			JSONArray array = new JSONArray();
			try {
				// Each entry becomes an object such as {"country":"US","language":"en","url":...}.
				// A JSONException stops the loop, and the entries built so far are still stored.
				for (Locale locale : (Set<Locale>) urlMap.keySet()) {
					JSONObject object = new JSONObject();
					object.put("country", locale.getCountry());
					object.put("language", locale.getLanguage());
					object.put("url", urlMap.get(locale));
					array.put(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			(feedbackPrefs).edit().putString("spn_url_map", array.toString()).apply();
		}
	}

	/**
	 * <p>Initialize the MPA, Start all things.<br>
	 * MPA will send all the data collects <br>
	 * and feedback to SPN service if everything is OK <br>
	 * <p><font color=red>You can call this function only once after everything is ready <font color=red>
	 *
	 * @throws IllegalStateException if product info is not set before
	 */
	public void start() {
		// A second start only logs.
		if (prefsHolder.isStarted()) {
			if (MpaLog.WARN) Log.w(TAG, "Mpa is already started. Skip this start.");
			return;
		}

		// product_code here is the value setFeedbackInfo writes into the manager's prefs, so that
		// call must come before start.
		if (TextUtils.isEmpty(((SharedPreferences) prefsHolder.payload).getString("product_code", null))) {
			throw new IllegalStateException("You must set ProductInfo befre start");
		}

		// Data collection starts unless the flag was stored as false; a missing flag reads as
		// true.
		if (((SharedPreferences) prefsHolder.payload).getBoolean("is_data_collect_enabled", true)) {
			g_2 collectStore = dataCollector.store;
			// When collectStore.j() returns true, only a warning is logged. Otherwise is_started
			// and the first start timestamp are written into the collector's store.
			if (collectStore.j()) {
				if (MpaLog.WARN) {
					Log.w(DataCollectManager.TAG,
							"Mpa data collector already started, ignore. If you want to restart, stop it first.");
				}
			} else {
				if (MpaLog.DEBUG) Log.d(DataCollectManager.TAG, "Start Data Collection Module");
				((SharedPreferences) collectStore.b).edit().putBoolean("is_started", true).commit();
				((SharedPreferences) collectStore.b).edit().putLong("fist_start_time_stamp", System.currentTimeMillis()).apply();
			}
		}

		// This check comes after the collector flags are written, so a missing SPN setting throws
		// with collection already marked started but the manager not started.
		if (TextUtils.isEmpty(feedbackModule.mpaPrefs.prefs.getString("spn_cert_file_path", ""))) {
			throw new IllegalStateException("You must set SpnSetting");
		}

		// The sender's state is handled apart from the manager's own is_started flag, which is
		// written last, once every check above has passed.
		FeedbackSender sender = feedbackModule.sender;
		int state = sender.getState();
		// Only states 9 and 7 lead to starting the sender; any other state just logs and leaves
		// the alarm as it is.
		if (state != 9 && state != 7) {
			if (MpaLog.WARN) {
				Log.w(FeedbackSender.TAG, "Current state is " + String.valueOf(state)
						+ ", no need to start, so ignore! If want to reset the alarm, please stop and then start");
			}
		} else {
			if (MpaLog.DEBUG) Log.d(FeedbackSender.TAG, "FeedbackManager start");
			sender.setState(1);
			// Pending feedback data is stored: schedule the next send
			if (((FeedbackDbHelper) sender.store.database.helper).getReadableDatabase()
					.compileStatement("select count(*) from FeebackData;").simpleQueryForLong() > 0L) {
				// With pending rows, the next send is scheduled at now plus the stored interval,
				// e.g. a start at time T with the default 86400000 ms schedules T plus one day.
				// With no rows, nothing is scheduled here.
				long currentTimeMillis = System.currentTimeMillis();
				sender.scheduleNext(sender.mpaPrefs.prefs.getLong("feedback_interval", 86400000L) + currentTimeMillis);
			}
		}

		((SharedPreferences) prefsHolder.payload).edit().putBoolean("is_started", true).commit();
	}
}
