/*
 * Sends queued feedback files to a remote engine and decides when the next send happens. run()
 * reconciles the "FeebackData" table with the feedback directory and builds engine parameters and
 * a FeedbackSession from preferences. It then calls sendRecords, which streams each file through
 * FeedbackEngine and turns the returned status code into a delete, a retry or a waiting state.
 * State is one int kept under "state" in preferences and read and written only through getState
 * and setState. scheduleSend, startSendOrSchedule, resumeAlarm and scheduleAlarm use storage,
 * connectivity and row counts to choose between starting the "data_feedback" task, setting an
 * alarm or recording a waiting state.
 */
package com.pelsavio.mpa.feedback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.HistoryManager;
import com.pelsavio.mpa.MpaBroadcastReceiver;
import com.pelsavio.mpa.MpaIntentService;
import com.pelsavio.mpa.MpaPrefs;
import com.pelsavio.mpa.ProxyConfig;

import app.callblock2.CallBlockTools;
import app.compat2.AppCallbackAdapter;
import constraint.ConstraintAnchorType;
import database.DatabaseHelper;
import app.dispatch2.TaggedHolder;
import app.melrebex.ResourceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackSender implements Runnable
{
  public final FeedbackStore service;
  public final MpaPrefs settings;
  public final TaggedHolder configStore;
  /**
   * Built lazily by getServerUrl and then reused. run() reads config.context as the certificate
   * path, so getServerUrl must be called before that read in each pass.
   */
  public ResourceRegistry config;
  
  public FeedbackSender(FeedbackStore service, MpaPrefs settings, TaggedHolder configStore) {
    super();
    this.service = service;
    this.settings = settings;
    this.configStore = configStore;
  }
  
	// Resolves the feedback host for the current locale, loading the URL map on first use.
	public final String getServerUrl()
	{
		// The URL map is parsed once per instance, so preference changes made later are not seen
		// by this object.
		if (config == null)
		{
			config = new ResourceRegistry(2);

			String certPath = settings.prefs.getString("spn_cert_file_path", "");
			config.context = certPath;

			String serverUrl = settings.prefs.getString("default_url", "");
			config.preferenceHolder = serverUrl;

			// spn_url_map must be a JSON array of objects with country, language and url keys. A
			// missing key throws JSONException, which ends parsing at that entry but keeps the
			// entries already added.
			String rawUrls = settings.prefs.getString("spn_url_map", "");
			if (!TextUtils.isEmpty(rawUrls))
				try
				{
					JSONArray urls = new JSONArray(rawUrls);
					for (int i = 0; i < urls.length(); ++i)
					{
						JSONObject mpaUrl = urls.getJSONObject(i);
						String country = mpaUrl.getString("country");
						String language = mpaUrl.getString("language");
						String url = mpaUrl.getString("url");

						((TreeMap)config.localeStrings).put(new Locale(language, country), url);
						if (TextUtils.isEmpty(country))
							((HashMap)config.stateHolder).put(language, url);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		}

		// Lookup order is exact language plus country, then language alone, then default_url. The
		// result is the empty string when none of these preferences is set.
		Locale currentLocale = Locale.getDefault();
		String result = (String)((TreeMap)config.localeStrings).get(currentLocale);
		if (result == null)
			result = (String)((HashMap)config.stateHolder).get(currentLocale.getLanguage());
		if (result == null)
			result = (String)config.preferenceHolder;

		if (MpaLog.DEBUG)
			Log.d(TAG, "Feedback server host:" + result);

		return result;
	}
	
  // Returns the SPN GUID. On first use it is derived from the product GUID
  // and stored in the preferences.
  public final String getSpnGuid() {
    String spnGuid = settings.prefs.getString("spn_guid", "");
      
    if (spnGuid.equals("")) {
      String productGuid = settings.prefs.getString("product_guid", "");
        
      if (productGuid.equals("")) {
        // Fall back to the product GUID held by the config store.
          SharedPreferences trialPref = (SharedPreferences) configStore.payload;
          productGuid = trialPref.getString("product_guid", null);
          (settings.prefs).edit().putString("product_guid", productGuid).apply();
      }
        
      // nameUUIDFromBytes gives a name-based UUID, so the same product GUID always yields the same
      // SPN GUID. Storing it in spn_guid only skips this derivation on later calls.
      spnGuid = UUID.nameUUIDFromBytes(productGuid.getBytes()).toString();

      (settings.prefs).edit().putString("spn_guid", spnGuid).apply();
    }

    if (MpaLog.DEBUG)
      Log.d(TAG, "Feedback blob spn guid:" + spnGuid);

    return spnGuid;
  }

  
	/**
	 * Stored code 0, which is also the default when nothing is saved, reads back as 9. Codes 1 to
	 * 8 read back unchanged, and any other stored value throws IllegalArgumentException. setState
	 * applies the reverse mapping.
	 */
	public final synchronized int getState()
	{
		int result;

		int stateCode = settings.prefs.getInt("state", 0);

		switch (stateCode)
		{
			case 0:
				result = 9;
				break;
			case 3:
				result = 3;
				break;
			case 4:
				result = 4;
				break;
			case 5:
				result = 5;
				break;
			case 2:
				result = 2;
				break;
			case 6:
				result = 6;
				break;
			case 1:
				result = 1;
				break;
			case 7:
				result = 7;
				break;
			case 8:
				result = 8;
				break;
			default:
				throw new IllegalArgumentException("Unrecognize the value:" + stateCode);
		}

		return result;
	}
	
	/**
	 * Returns true only when there is an active network and it reports connected. A null active
	 * network gives false.
	 */
	public final boolean isDataConnected()
	{
		ConnectivityManager connmgr = (ConnectivityManager)service.context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connmgr.getActiveNetworkInfo();
		if (info != null)
		{
			if (MpaLog.DEBUG)
				Log.d(TAG, "Current data connection info:" + info.getState());

			return info.isConnected();
		}

		return false;
	}
	
	/**
	 * Same check as isDataConnected, but the active network's type must also equal 1. A connected
	 * network of any other type returns false.
	 */
	public final boolean isWifiConnected()
	{
		ConnectivityManager connmgr = (ConnectivityManager)service.context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connmgr.getActiveNetworkInfo();
		if (info != null)
		{
			if (MpaLog.DEBUG)
				Log.d(TAG, "Current data connection info:" + info.getState());

			return (info.getType() == 1) && info.isConnected();
		}

		return false;
	}
	
	/**
	 * A saved alarm time that has passed, or that was never saved (default 0), sends through
	 * scheduleSend straight away. A future time is armed again through scheduleAlarm, which also
	 * rewrites state 2 and the saved time.
	 */
	public final void resumeAlarm()
	{
		if (MpaLog.DEBUG)
			Log.d(TAG, "Resuming data mining alarm");

		long alarm = settings.prefs.getLong("last_alarm_time", 0L);

		if (System.currentTimeMillis() >= alarm)
		{
			if (MpaLog.DEBUG)
				Log.d(TAG, "Current time is bigger than last Alarm Time(" + new Date(alarm).toString() + "), feedbackNow");

			scheduleSend();
		}
		else
		{
			if (MpaLog.DEBUG)
				Log.d(TAG, "Use last alarm time");

			scheduleAlarm(alarm);
		}
	}
	
	/**
	 * retryNum is the count of retries left. A record with 3 is kept with 2 and its file stays for
	 * the next pass. Only at 0 are the row and the file deleted and the record marked with the
	 * given state.
	 */
	public final void retryOrDiscard(FeedbackRecord record, File conn, int state)
	{
		AppCallbackAdapter dao = service.adapter;

		int maxRetries = record.retryNum;
		String feedBackToken = record.token;

		if (maxRetries > 0)
		{
			ContentValues cv = new ContentValues(1);
			cv.put("retry_num", Integer.valueOf(maxRetries - 1));

			SQLiteDatabase db = ((DatabaseHelper)dao.target).getWritableDatabase();
			db.update("FeebackData", cv, "token=?", new String[] { feedBackToken });
		}
		else
		{
			dao.deleteFeedback(feedBackToken);
			conn.delete();

			FeedbackStore.markRecord(record, state);
		}
	}
	
	/**
	 * minTime is a budget in milliseconds that is checked only after a record has been handled. At
	 * least one record is therefore tried, and the last one can overrun the budget. The returns on
	 * codes 104, 101 and 102 end the pass and leave the remaining records for a later one.
	 */
	public final void sendRecords(AppCallbackAdapter batcher, File feedbackDir, int minTime, FeedbackSession session)
	{
		ArrayList<FeedbackRecord> records = batcher.loadFeedbacks();
		long sendBeginTime = SystemClock.elapsedRealtime();

		for (FeedbackRecord record : records)
		{
			if (getState() == 7) {
				break;
			} else {
				File file = new File(feedbackDir, record.fileName);
				// A row whose file has gone cannot be sent, so the row is dropped and marked 2
				// with no retry.
				if (!file.exists()) {
					batcher.deleteFeedback(record.token);
					file.delete();
					FeedbackStore.markRecord(record, 2);
				}
				else {
					int sndStatus = 100;

					Log.d(FeedbackSession.TAG, "feedback -> " + file.getAbsolutePath());
					HistoryManager historyManager = HistoryManager.getInstance(session.context);
					String report = null;
					// Holds the HistoryManager lock while looking for a history key whose stored
					// preference value equals this file's absolute path. A match makes the file an
					// SDK report, and its key is removed after the send.
					synchronized (historyManager) {
						String countryKey = null;

						if (!TextUtils.isEmpty(file.getAbsolutePath()))
							for (int i = 0; i < historyManager.second.size(); ++i)
							{
								countryKey = (String)historyManager.second.get(i);
								String value = historyManager.first.prefs.getString(countryKey, null);
								if (TextUtils.equals(value, file.getAbsolutePath()))
								{
									report = countryKey;
									break;
								}
							}
					}
 
					boolean isSdkReport = TextUtils.isEmpty(report) == false;
					Log.d(FeedbackSession.TAG, "isPlatinum -> " + isSdkReport);

					// The engine stays started across records. It is stopped only after a send
					// that returned 0, so the next record restarts it and picks the schema for its
					// own isSdkReport. After a failed send the schema chosen earlier is kept.
					if (session.started == false) 
					{
						session.started = initAndStart(session, isSdkReport);						
					}
					
					// Reset before each send so that parseStartResult cannot read a result left
					// over from the previous file.
					session.result = -1;
					// Without the native library sndStatus stays 100 and reaches the final branch,
					// which costs the record one retry.
					if (FeedbackEngine.isNativeLoaded()) {
						sndStatus = sendData(session, file);
					} else {
						Log.d(FeedbackSession.TAG, "Begin starting feedback engine");
					}

					// drop the history entry that matched this file
					if (isSdkReport)
						historyManager.removeEntry(report);

					//
					// parse result
					//
					if (sndStatus == 0) {
						// Only a successful hand-off waits for completion, and the wait replaces
						// sndStatus. For example, an engine result of -803 becomes 105 and takes
						// the retry branch.
						sndStatus = parseStartResult(session);
						
						if (session.started) {
							if (MpaLog.DEBUG) Log.d(FeedbackSession.TAG, "Stop Feedback Engine. ");
							if (FeedbackEngine.isNativeLoaded()) {
								FeedbackEngine.stopEng();
								FeedbackEngine.deinit();
							}
							session.started = false;
						}
					}
					
					// send data result
					if (MpaLog.DEBUG) Log.d(TAG, "Send data result: " + sndStatus);
					
					if (sndStatus == 0) {
						batcher.deleteFeedback(record.token);
						file.delete();

						if (MpaLog.DEBUG) Log.d(FeedbackStore.TAG, "Success send file:" + record.fileName);
					}
					else if (sndStatus == 104) {
						if (isDataConnected()) {
							int cause = 4;
							retryOrDiscard(record, file, cause);
							return;
						}

						setState(4);
						return;
					}
					else if (sndStatus == 101) {
						if (!Environment.getExternalStorageState().equals("mounted"))
						{
							setState(3);
							return;
						}
						batcher.deleteFeedback(record.token);
						file.delete();

						FeedbackStore.markRecord(record, 2);
					}
					else if (sndStatus == 102) {
						if (!Environment.getExternalStorageState().equals("mounted"))
						{
							setState(3);
							return;
						}
						retryOrDiscard(record, file, 5);
					}
					else {
						retryOrDiscard(record, file, 0);
					}

					if (SystemClock.elapsedRealtime() - sendBeginTime > minTime) {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Waits up to 20 seconds on session.condition while holding session.lock, then maps the
	 * outcome. A timeout gives 108 and an interrupt gives 109. A result of -804 gives 106, -803
	 * gives 105, 1 gives 0 and any other value gives 104.
	 */
	private int parseStartResult(FeedbackSession session) {
		int sndStatus = 0;
		
		try {
			session.lock.lock();
			boolean raw = session.condition.await(20, TimeUnit.SECONDS);
			session.lock.unlock();
			if (!raw) {
				sndStatus = 108;
			} 
			else {
				if (session.result == -804) 
					sndStatus = 106; 
				else if (session.result == -803)
					sndStatus = 105;
				else 
					sndStatus = session.result == 1	? 0 : 104;
			}
			
		} catch (InterruptedException e) {
			if (MpaLog.DEBUG) Log.d(FeedbackSession.TAG, "interrupt this thread.");
			// Condition.await reacquires the lock before it throws InterruptedException, so the
			// lock is held here and has to be released.
			session.lock.unlock();
			sndStatus = 109;
		}
		
		return sndStatus;
	}
	
	/**
	 * Passes the file to the engine in blobs of up to 2048 bytes, with the last blob flagged true.
	 * A 5000-byte file read in full chunks gives blobs of 2048 and 2048 flagged false and 904
	 * flagged true, then FeedbackEngine.sendData. An empty file returns 107 without touching the
	 * engine.
	 */
	private int sendData(FeedbackSession session, File file) {
		int sndStatus = 100;
		byte[][] buf = new byte[2][2048];
		int[] len = new int[2];
		InputStream istream = null;
		try {
			istream = new FileInputStream(file);
			int id = 0;
			
			len[id] = istream.read(buf[id]);
			if (len[id] == -1) {
				sndStatus = 107;
			}
			else {
				// Read one chunk ahead so that the last chunk can be flagged.
				int next = 1;
				// buf[id] holds the chunk still to be sent while buf[next] is filled. After
				// buf[id] is sent the indices swap, so the chunk just read becomes the current
				// one.
				while ((len[next] = istream.read(buf[next])) != -1) {
					FeedbackEngine.addDataBlob(buf[id], len[id], false);
					id = 1 - id;
					next = 1 - next;
				}
				FeedbackEngine.addDataBlob(buf[id], len[id], true);
				boolean sndRet = FeedbackEngine.sendData();
				if (!sndRet) {
					sndStatus = 103;
				} 
				else sndStatus = 0;
			}
		} 
		catch (FileNotFoundException e) {				
			if (MpaLog.ERROR) Log.e(FeedbackSession.TAG, e.getMessage(), e);
			sndStatus = 101;
		} 
		catch (IOException e) {
			if (MpaLog.ERROR) Log.e(FeedbackSession.TAG, e.getMessage(), e);
			sndStatus = 102;
		} 
		finally {				
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					if (MpaLog.ERROR) Log.e(FeedbackSession.TAG, e.getMessage(), e);
				}
			}
		}
		
		return sndStatus;
	}
	
	/**
	 * Returns true only when the native library is loaded and init, initCtx and startEng all
	 * succeed. A failed setProxy is only logged and does not stop the start.
	 */
	private boolean initAndStart(FeedbackSession session, boolean isPlatinum) {
		boolean started;
		CallBlockTools p = session.params;
		String guid = p.callDao;
		if (MpaLog.DEBUG) Log.d(FeedbackSession.TAG, "Begin starting feedback engine");
		if (!FeedbackEngine.isNativeLoaded()) {
			started = false;
			Log.e(FeedbackSession.TAG, "Native so is not loaded");
		}
		else {						
			File cache;
			// The cache goes on external storage when it is mounted and in the app cache
			// otherwise. It is emptied before every start, so files from an earlier engine run are
			// not reused.
			if (Environment.getExternalStorageState().equals("mounted")) {
				cache = new File(session.context.getExternalFilesDir(null), "/mpa/feedback");
			}
			else {
				cache = new File(session.context.getCacheDir(), "/mpa/feedback");
			}
			if (!cache.exists()) 
				cache.mkdirs();
			File[] oldfiles = cache.listFiles();
			if (oldfiles != null) {
				for (File f : oldfiles) {
					f.delete();
				}
			}
			FeedbackEngine.setSendFinishCallback(session);
			boolean initialed = false;
			if (FeedbackEngine.isNativeLoaded()) {
				initialed = FeedbackEngine.init();
			}
			if (initialed) {
				String cacheFolder = cache.getPath();
				// p.statsDao carries the certificate path that run() takes from config. If that
				// file is missing from the files directory, it is copied from the asset of the
				// same name. A failed copy is only logged, and initCtx still gets the path.
				String dbFile = new File(session.context.getFilesDir(), p.statsDao).getPath();
				if (!new File(session.context.getFilesDir(), p.statsDao).exists())	{
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						int size;
						is = session.context.getAssets().open(p.statsDao);
						fos = session.context.openFileOutput(p.statsDao, Context.MODE_PRIVATE);
						byte[] buffer = new byte[2524];						
						while ((size = is.read(buffer, 0, buffer.length)) != -1) {
							fos.write(buffer, 0, size);
						}
					} catch (IOException e) {
						if (MpaLog.ERROR) Log.e(FeedbackSession.TAG, e.getMessage(), e);
					} finally {
						try {
							if (is != null) is.close();
							if (fos != null) fos.close();
						} catch (IOException e) {
							if (MpaLog.ERROR) Log.e(FeedbackSession.TAG, e.getMessage(), e);
						}
					}
				}
				boolean useSsl = MpaLog.DEBUG;
				// The host comes from p.database and the SPN GUID from guid. Port 443 matches the
				// port logged in run().
				initialed = FeedbackEngine.initCtx(cacheFolder, dbFile, guid, p.database, 443, 1, 0, 1024, useSsl);
			}
			
			if (initialed) 
			{
				ProxyConfig cfg = session.proxy;
				if ((cfg != null) && (! FeedbackEngine.setProxy(ConstraintAnchorType.toCode(cfg.type), cfg.address, cfg.port, cfg.username, cfg.password)) )
				{
					if (MpaLog.DEBUG)
						Log.e(FeedbackSession.TAG, "Failed to set Feedback Engine Proxy");
				}
				
				session.context.getSharedPreferences("mpa_preference", Context.MODE_PRIVATE);
				SharedPreferences prefs = (SharedPreferences) session.prefsHolder.payload;
				// The schema ids are read from the preferences in session.prefsHolder, not from
				// settings, and the hard-coded ids are used when those keys are absent.
				String schemaId = isPlatinum ? prefs.getString("schema_id_paltinum_mobile", "platinum_004") : prefs.getString("schema_id_product", "platinum_003");
				Log.d(FeedbackSession.TAG, "FeedbackEngine.startEng with schema id - " + schemaId);
				boolean ret = FeedbackEngine.startEng(p.numberDao, p.blockDao, p.recordDao, schemaId);
				started = ret;
				if (MpaLog.DEBUG) {
					if (!ret)
						Log.e(FeedbackSession.TAG, "Start Feedback Engine failed. ");
				}
			}
			else {
				if (MpaLog.DEBUG) Log.e(FeedbackSession.TAG, "Init Feedback Engine failed. ");
				started = false;
			}
			if (MpaLog.DEBUG) Log.d(FeedbackSession.TAG, "End starting feedback engine, result:" + started);
		}
		
		return started;
	}
	
	/**
	 * Always uses request code 0 and the same action, so AlarmManager.set replaces any feedback
	 * alarm set earlier. It then saves state 2 and the alarm time, which resumeAlarm later reads
	 * back.
	 */
	public final void scheduleAlarm(long alarm)
	{
		FeedbackStore feedbackStore = this.service;
		AlarmManager mgr = (AlarmManager)feedbackStore.context.getSystemService(Context.ALARM_SERVICE);
		Intent ii = new Intent(feedbackStore.context, MpaBroadcastReceiver.class);
		ii.setAction("com.pelsavio.mpa.ALARM_FEEDBACK");
		PendingIntent pi = PendingIntent.getBroadcast(feedbackStore.context, 0, ii, 67108864);
		mgr.set(AlarmManager.RTC_WAKEUP, alarm, pi);
		
    setState(2);
		(settings.prefs).edit().putLong("last_alarm_time", alarm).apply();
		
		if (MpaLog.DEBUG)
			Log.d(TAG, "Set alarm at time:" + new Date(alarm).toString());
	}

	/**
	 * Reverse of getState: 9 is stored as 0 and 1 to 8 as themselves. Any other value throws
	 * NullPointerException before anything is written. commit() makes the new state durable before
	 * returning, unlike the apply() writes elsewhere.
	 */
	public final synchronized void setState(int state)
	{
		if (MpaLog.DEBUG)
			Log.d(TAG, "set state: " + String.valueOf(state));
		
		MpaPrefs pref = settings;
		int stateCode;

		switch (state)
		{
			case 9:
				stateCode = 0;
				break;
			case 3:
				stateCode = 3;
				break;
			case 4:
				stateCode = 4;
				break;
			case 5:
				stateCode = 5;
				break;
			case 2:
				stateCode = 2;
				break;
			case 6:
				stateCode = 6;
				break;
			case 1:
				stateCode = 1;
				break;
			case 7:
				stateCode = 7;
				break;
			case 8:
				stateCode = 8;
				break;
			default:
				throw new NullPointerException();
		}

		pref.prefs.edit().putInt("state", stateCode).commit();
	}
	
  /**
   * Any row in "FeebackData" sets state 6 and starts the "data_feedback" task. With no rows, an
   * alarm is set for now plus feedback_interval, whose default is 86400000 ms, or 24 hours.
   */
  public final void startSendOrSchedule() {
    FeedbackStore feedbackStore = this.service;
    
    SQLiteStatement stm = ((DatabaseHelper)feedbackStore.adapter.target).getReadableDatabase().compileStatement("select count(*) from FeebackData;");
    long count = stm.simpleQueryForLong();
    
    if (count > 0L) {
      setState(6);
      if (MpaLog.DEBUG)
        Log.d(TAG, "Start a thread to do feedback task"); 
      MpaIntentService.startTask(feedbackStore.context, "data_feedback", false);
    } else {
      if (MpaLog.DEBUG)
        Log.d(TAG, "There's no data, don't start thread, start alarm."); 
        long now = System.currentTimeMillis();
        long interval = settings.prefs.getLong("feedback_interval", 86400000L);
        scheduleAlarm(now + interval);
      }
    }
    
    /**
     * The counter in send_times_for_sync goes up by one each call. The sync runs when it reads 31,
     * that is on every 32nd call, and the counter then resets to 0. Rows whose file is gone are
     * dropped first, then files that have no matching row.
     */
    public final void syncDatabase(File feedbackDir)
    {
      int time = settings.prefs.getInt("send_times_for_sync", 0);
      if (time > 30) {
        if (MpaLog.DEBUG)
          Log.d(TAG, "SyncDatabase, start sync database with cache folder"); 

          AppCallbackAdapter dao = this.service.adapter;

          ArrayList<FeedbackRecord> records = dao.loadFeedbacks();
          for (FeedbackRecord record : records) {
            File file = new File(feedbackDir, record.fileName);
            if (!file.exists()) {
              if (MpaLog.DEBUG)
                Log.d(TAG, "SyncDatabase, related file have been deleted:" + file.getName()); 

                dao.deleteFeedback(record.token);

                FeedbackStore.markRecord(record, 2);
              }
            }

            File[] cacheFiles = feedbackDir.listFiles();
            if (cacheFiles != null) {
              for (File file : cacheFiles) {
                boolean isExist = false;

                // One query per cached file, matched on file_name. A null cursor counts as not
                // found, so that file is deleted.
                Cursor cursor = ((DatabaseHelper)dao.target).getReadableDatabase().query("FeebackData", new String[] { "token" }, "file_name=?", new String[] { file.getName() }, null, null, null);
                if (cursor != null) {
                  isExist = cursor.getCount() > 0;
                  cursor.close();
                }

                if (!isExist) {
                  file.delete();

                  if (MpaLog.DEBUG)
                    Log.d(TAG, "SyncDatabase, File is not in database:" + file.getName());
                }
              }
            }

            settings.prefs.edit().putInt("send_times_for_sync", 0).commit();
          } else
            settings.prefs.edit().putInt("send_times_for_sync", time + 1).commit();
        }
        
        /**
         * Checks in a fixed order. Unmounted storage gives state 3. With wifi_only set, a missing
         * type-1 connection gives state 5. Without wifi_only, no connection at all gives state 4.
         * Every case that passes calls startSendOrSchedule.
         */
        public final synchronized void scheduleSend() {
          if (Environment.getExternalStorageState().equals("mounted")) {
            if (settings.prefs.getBoolean("wifi_only", false)) {
              if (isWifiConnected()) {
                startSendOrSchedule();
              } else {
                if (MpaLog.DEBUG)
                  Log.d(TAG, "Wifi is not available, wait for wifi state changed."); 

                  setState(5);
                }
              } else if (isDataConnected()) {
                if (MpaLog.DEBUG)
                  Log.d(TAG, "Has data connection, prepare to start work thread now."); 
                  startSendOrSchedule();
                } else {
                  if (MpaLog.DEBUG)
                    Log.d(TAG, "No data connection, register a receiver to listen connection changed."); 

                    setState(4);
                  }

                } else {
                  if (MpaLog.DEBUG) {
                    Log.d(TAG, "Sdcard is not mounted, wait for the mounted event");
                  }
                  setState(3);
                }
              }
              
              /**
               * A null feedback directory saves state 3 and returns without a wake lock. Otherwise
               * the wake lock is held from before syncDatabase until after the final alarm
               * decision.
               */
              @Override
              public final void run()
              {
                FeedbackStore storage = this.service;
                Context serviceContext = storage.context;
                MpaPrefs sett = settings;
                try 
                {
                  File feedbackDir = storage.getFeedbackDir();
                  if (feedbackDir == null) {
                    setState(3);
                  } else {
                    PowerManager power = (PowerManager)serviceContext.getSystemService("power");
                    PowerManager.WakeLock wl = power.newWakeLock(1, "MpaSendData");
                    wl.acquire();

                    syncDatabase(feedbackDir);

                    // The time budget for each sendRecords call is 10 seconds, or 20 seconds when
                    // feedback_interval is longer than one day.
                    int maxTime = 10000;
                    long timeout = sett.prefs.getLong("feedback_interval", 86400000L);
                    if (timeout > 86400000L) {
                      maxTime = 20000;
                    }

                    // getServerUrl creates this.config, so it has to run before config.context is
                    // read on the next line.
                    String feedbackHost = getServerUrl();
                    String feedbackCert = (String) this.config.context;
                    if (MpaLog.DEBUG) {
                      Log.d(TAG, "Feedback server port:443");
                    }

                    String spnguid = getSpnGuid();
                    SharedPreferences plainPrefs = sett.prefs;
                    // This reads product_id, a different key from the product_guid that getSpnGuid
                    // derives the SPN GUID from.
                    String productGuid = plainPrefs.getString("product_id", "");
                    String productVer = plainPrefs.getString("product_version", "");
                    String productStage = plainPrefs.getString("product_stage", "PROD");

                    CallBlockTools p = new CallBlockTools();
                    p.database = feedbackHost;
                    p.statsDao = feedbackCert;
                    p.callDao = spnguid;
                    p.numberDao = productGuid;
                    p.blockDao = productVer;
                    p.recordDao = productStage;

                    ProxyConfig proxy = sett.getProxyConfig();
                    FeedbackSession session = new FeedbackSession(serviceContext, p, proxy );

                    AppCallbackAdapter batcher = storage.adapter;

                    // A further pass runs only if the state reads 8 after sendRecords and rows
                    // remain. State 6 is saved before the row count is checked.
                    do {
                      sendRecords(batcher, feedbackDir, maxTime, session);
                      
                      int stateCode = getState(); 
                      if (stateCode != 8)
                        break;
                      setState(6);
                      
                    } while (((DatabaseHelper)batcher.target).getReadableDatabase().compileStatement("select count(*) from FeebackData;").simpleQueryForLong() > 0L);

                    // The next alarm is set only when the state ends at 6. Waiting states 3, 4 and
                    // 5 set during the send leave no alarm from this method.
                    int state_code = getState();
                    if (state_code == 6) {
                      long now = System.currentTimeMillis();
                      long interval = sett.prefs.getLong("feedback_interval", 86400000L);
                      scheduleAlarm(now + interval);
                    }

                    wl.release();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              
              public static final String TAG;
              
              static
              {
                // Gives the tag "MPA.FeedbackSender".
                TAG = "MPA." + FeedbackSender.class.getSimpleName();
              }
            }
