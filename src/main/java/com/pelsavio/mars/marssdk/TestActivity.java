/*
 * Runs a scan test from an activity: a background task extracts bundled patterns, starts a scan
 * engine, updates patterns, scans each file in external "scan" and writes results to external
 * "result.json". Each progress step is sent through publishProgress to the UI thread, which stacks
 * it as a new TextView under the last one. A "finish" marker file is deleted at the start and
 * created at the end, so a process outside the app can poll it to know the run is over.
 */
package com.pelsavio.mars.marssdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.pelsavio.mars.marssdk.scan.EngineException;
import com.pelsavio.mars.marssdk.scan.OnScanEventsListener;
import com.pelsavio.mars.marssdk.scan.ScanCtx;
import com.pelsavio.mars.marssdk.scan.ScanEngine;
import com.pelsavio.mars.marssdk.scan.ScanEngine.ScanTaskInfo;
import com.pelsavio.mars.marssdk.scan.ScanResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {
    /**
     * These three paths sit at the root of external storage and are shared with TestService, which
     * uses the same marker and result names.
     */
    private static final File finishMark = new File(Environment.getExternalStorageDirectory(), "finish");
    private static final File scanDir = new File(Environment.getExternalStorageDirectory(), "scan");
    private static final File resultFile = new File(Environment.getExternalStorageDirectory(), "result.json");
    private RelativeLayout root = null;
    private TextView lastOutput = null;
    
    // make id
    private int id = 1;

    /**
     * Must run on the UI thread; it is called only from onProgressUpdate. The first line has no
     * BELOW rule and sits at the top, and each later line is placed below the one before.
     */
    private void appendOutput(String msg) {
        TextView textView = new TextView(this);
        textView.setText(msg);
        textView.setId(id++);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (lastOutput != null) {
            params.addRule(RelativeLayout.BELOW, lastOutput.getId());
        }
        lastOutput = textView;
        root.addView(textView, params);
    }

    /**
     * Lists only regular files directly in the scan folder, not subfolders, and throws when none
     * are found so the task ends without scanning.
     */
    private List<ScanTaskInfo> listScanFiles() throws EngineException {
        List<ScanTaskInfo> list = new ArrayList<ScanTaskInfo>();
        if (scanDir.exists()) {
            File[] files = scanDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        list.add(new ScanTaskInfo(f.getAbsolutePath(), null, false, null, false, null));
                    }
                }
            }
        }
        if (list.size() == 0) {
            throw new EngineException("there is no file in scan dir.");
        }
        return list;
    }

    /**
     * Fills a ScanCtx with folders, thread counts, update and query endpoints, credentials,
     * timeout and retry count, then starts the engine with a listener. The pattern folder is the
     * app's files directory, which is where PatternExtractor writes, so extraction must run before
     * this.
     */
    private ScanEngine setupEngine() throws EngineException {
        // setup scan context
        ScanEngine scanEngine = new ScanEngine(getApplicationContext());
        ScanCtx ctx = new ScanCtx();
        ctx.setPatternFolder(getFilesDir().getAbsolutePath());
        ctx.setTempFolder(getFilesDir().getAbsolutePath());
        ctx.setLocalThreadNum(1);
        ctx.setCloudThreadNum(2);

        ctx.setDomain("https://update.example/pattern");
        ctx.setProxy(null);
        ctx.setPath("/sdk/pattern/update");
        ctx.setUser("PATTERN_USER");
        ctx.setPwd("PATTERN_PASSWORD");
        ctx.setId("APP_ID");

        ctx.setQueryDomain("https://query.example");
        ctx.setQueryPath("/app/tmmi");
        ctx.setQueryUser("QUERY_USER");
        ctx.setQueryPwd("QUERY_PASSWORD");
        ctx.setTimeout(10000);
        ctx.setRetry(3);

        // start engine
        if (!scanEngine.start(ctx, new ResultListener())) {
            throw new EngineException("start engine error.");
        }

        return scanEngine;
    }

    /**
     * Both callbacks are ignored; results are taken from the blocking scan calls instead.
     */
    private class ResultListener implements OnScanEventsListener {
        @Override
        public void onPatternUpdated(String ver) {
            // irrelevant with this test
        }

        @Override
        public void onReportResult(ScanResult result) {
            // irrelevant with this test
        }
    }

    /**
     * Progress values are strings that become lines of on-screen output.
     */
    private class Scanner extends AsyncTask<Void, String, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            // Stale marker and result files from an earlier run are removed first, so a present
            // marker means this run has finished.
            if (finishMark.exists()) {
                finishMark.delete();
            }
            if (resultFile.exists()) {
                resultFile.delete();
            }

            FileWriter resultWriter = null;
            ScanEngine scanEngine = null;
            try {
                resultWriter = new FileWriter(resultFile);
                // The bracket is opened before any work, so the file exists even if a later step
                // throws.
                resultWriter.write("[\n");

                // extract pattern
                publishProgress("extract pattern...");
                new PatternExtractor(getApplicationContext()).extractPattern();

                // setup scan context
                publishProgress("start engine...");
                scanEngine = setupEngine();

                // update pattern
                publishProgress("update pattern...");
                scanEngine.updatePattern();
                publishProgress(String.format("update pattern done, pattern version is %s",
                        scanEngine.getPatternVersion()));

                // scan files
                publishProgress("scan files...");
                List<ScanTaskInfo> list = listScanFiles();

                for (ScanTaskInfo input : list) {
                    publishProgress(String.format("scan %s...", input.getPath()));
                    // Blocks this background thread until the file's result is ready.
                    ScanResult result = scanEngine.scanFileBlocked(input, 0, 3);
                    String msg = result.toString();
                    publishProgress(msg);
                    // write result.
                    resultWriter.write(msg);
                    resultWriter.write("\n");
                }

                // The closing bracket is written only when every step succeeded; after an
                // exception the file stays unterminated.
                resultWriter.write("]");
            } catch (EngineException e) {
                publishProgress(e.getMessage());
            } catch (IOException e) {
                publishProgress(e.getMessage());
            } finally {
                // The finally block stops the engine and closes the writer whether the run
                // succeeded or threw.
                publishProgress("stop engine");
                // stop engine
                if (scanEngine != null) {
                    scanEngine.stop();
                }
                if (resultWriter != null) {
                    try {
                        resultWriter.close();
                    } catch (IOException e) {
                        publishProgress(e.getMessage());
                    }
                }
            }

            // The marker is created after cleanup on both the success and the error paths.
            try {
                finishMark.createNewFile();
            } catch (IOException e) {
                publishProgress(e.getMessage());
            }
            publishProgress("finish");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first value is shown, since each publishProgress call here passes a single
            // string.
            appendOutput(values[0]);
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abs__action_bar_tab);
        root = (RelativeLayout) findViewById(com.pelsavio.tmmspersonal.R.string.store_picture_title);

        // The scan starts as soon as the activity is created; each new onCreate, such as after a
        // rotation, starts another run.
        new Scanner().execute();
    }
}
