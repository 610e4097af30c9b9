/*
 * Reads statistics text into a SavingData that holds original bytes, saved bytes and a ratio
 * derived from the two, and keeps callbacks that deliver such results to callers.
 * convertStreamToString scans the stream line by line for two counters and then computes the
 * ratio. HttpATSpeed produces a SavingData in the background and hands it on the main thread to
 * the total-saving callback. That callback must first be stored with getAsyncTotalDataSaving, or
 * nothing is delivered.
 */
package com.pelsavio.vpn.dryamato.datausage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

//Request from PG to YamatoData
public class RequestYamatoUtils {

    private static final String TAG = "RequestYamatoUtils";
    /**
     * Static, so every instance shares it, and each convertStreamToString call overwrites it.
     */
    private static float ratio = 0 ;
    private AppsDataSavingCallback appsSavingCb;
    /**
     * Read by HttpATSpeed.onPostExecute; while it is null, results are dropped.
     */
    TatalDataSavingCallback totalDataSavingCb;
    private Context context;
    private String pgURL;

    public static class SavingData
    {
        public int status;
        public float saving;
        public  float original;
        public float ratio;
    }


    public interface AppsDataSavingCallback {
          void saveData(List list);
    }
    public interface TatalDataSavingCallback {
        void savedData(SavingData savingData);
    }

    public RequestYamatoUtils(Context context) {
        this.context = context;
    }

    public RequestYamatoUtils() {

    }


    class HttpATSpeed extends AsyncTask<String, Integer, SavingData> {
        final RequestYamatoUtils utils;
        public int type;
        private String pgUrl;

        public HttpATSpeed(RequestYamatoUtils utils, int type, String pgURL) {
            this.utils = utils;
            this.type = type;
            this.pgUrl = pgURL;
        }

        @Override
        protected SavingData doInBackground(String... params) {

            SavingData data = new SavingData();
            if (pgUrl != null) {
                String repUrl  = pgUrl;
            }

            return data;
        }

        @Override
        protected void onPostExecute(SavingData data) {
            // Runs on the main thread after doInBackground; only a task built with type 1 forwards
            // its result.
            if (type == 1 && utils.totalDataSavingCb != null) {
                utils.totalDataSavingCb.savedData(data);
            }
        }
    }

    public void getAsyncTotalDataSaving(TatalDataSavingCallback cb) {
        totalDataSavingCb = cb;
    }

    public void getAsyncAppDataSaving(int uid) {
    }

    public void getAsyncAppsDataSaving(ArrayList uidList , AppsDataSavingCallback cb) {
        appsSavingCb = cb;

    }

    /**
     * Reads the whole stream, and the finally block closes it on both normal and failing paths. If
     * a counter appears on several lines, the last one wins because each match overwrites the
     * running value.
     */
    public static SavingData convertStreamToString(InputStream is) {


        SavingData data = new SavingData();
        float saved = 0;
        float original = 0 ;

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                Log.v(TAG, "read>>>> " + line);
                if (line.contains("image_rewrite_total_bytes_saved:")) {
                    // Trimming and splitting on runs of whitespace turn
                    // "image_rewrite_total_bytes_saved: 200006" into
                    // ["image_rewrite_total_bytes_saved:", "200006"], so parts[1] parses to
                    // 200006.0. A line with no number throws, and the generic catch below ends the
                    // read, keeping the values found so far.
                    String parts [] = line.trim().split("\\s+");
                    //image_rewrite_total_bytes_saved: 200006
                    Log.v(TAG , "saved:"+parts[1]);
                    saved = Float.parseFloat(parts[1]);
                }

                if (line.contains("image_rewrite_total_original_bytes:")) {
                    String parts [] = line.trim().split("\\s+");
                    //image_rewrite_total_original_bytes: 200006
                    Log.v(TAG , "saved:"+parts[1]);
                    original = Float.parseFloat(parts[1]);
                }

                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Example: original 1000 and saved 250 give (1000 - 250) / 1000 = 0.75. When no original
        // line was found, original stays 0 and float division gives NaN or infinity instead of
        // throwing.
        ratio = (original -saved) / original ;

        Log.v(TAG , "ratio: "+ratio);

        data.original = original;
        data.saving = saved;
        data.ratio = ratio;
        return data;
    }

    public void setPgURL(String requestURL) {
        pgURL = requestURL;
    }
}
