/*
 * Runs the same scan test as a started service with no UI, logging progress instead of showing it.
 * A background task extracts bundled patterns, starts an engine that reads patterns from external
 * "pattern", walks every file under external "scan" and writes each result to external
 * "result.json", logging per-file and average timing. The "finish" marker is deleted first and
 * created last, except when a scan returns null. Each onStartCommand launches a new task.
 */
package com.pelsavio.mars.marssdk;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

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

public class TestService extends Service {
    public static final String TAG = "TestService";
    private static final File finishMark = new File(Environment.getExternalStorageDirectory(), "finish");
    private static final File resultFile = new File(Environment.getExternalStorageDirectory(), "result.json");
    /**
     * Plain string paths built from the external storage root; both are logged in onCreate.
     */
    private static final String scanDirPath = Environment.getExternalStorageDirectory() + File.separator + "scan";
	private static final String patternDirPath = Environment.getExternalStorageDirectory() + File.separator + "pattern";

    /**
     * Collects files through ScanEngine.listAllFiles into a list and wraps each path in a
     * ScanTaskInfo. Unlike the activity it does not throw on an empty result; the caller checks
     * that.
     */
    private List<ScanTaskInfo> listScanFiles(String path) {
        List<ScanTaskInfo> list = new ArrayList<ScanTaskInfo>();
        
    	File dir = new File(path);
    	List<File> files = new ArrayList<File>();
    	ScanEngine.listAllFiles(dir, files);
    	for (File f : files) {
    		list.add(new ScanTaskInfo(f.getAbsolutePath(), null, false, null, false, null));
    		Log.d(TAG, f.getAbsolutePath());
    	}

        return list;
    }

    private ScanEngine setupEngine() throws EngineException {
        // setup scan context
        ScanEngine scanEngine = new ScanEngine(getApplicationContext());
        ScanCtx ctx = new ScanCtx();
        // Patterns are read from external storage here, not from the private files directory that
        // PatternExtractor fills.
        ctx.setPatternFolder(patternDirPath);
        ctx.setTempFolder(getFilesDir().getAbsolutePath());
        ctx.setLocalThreadNum(1);
        ctx.setCloudThreadNum(2);
        
        ctx.setDomain("http://203.0.113.10:8000");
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

    private class Scanner extends AsyncTask<Void, String, Void> {
        @Override
        protected Void doInBackground(Void... args) {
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
                resultWriter.write("[\n");

                // extract pattern
                Log.d(TAG, "extract pattern...");
                new PatternExtractor(getApplicationContext()).extractPattern();

                // setup scan context
                Log.d(TAG, "start engine...");
                scanEngine = setupEngine();

                // No pattern update is requested in this flow, so the logged version is whatever
                // the engine loaded on start.
                Log.d(TAG, String.format("pattern version is %s", scanEngine.getPatternVersion()));

                // scan files
                Log.d(TAG, "scan files...");
                List<ScanTaskInfo> list = listScanFiles(scanDirPath);
                if (list.size() == 0) {
                    throw new EngineException("there is no file in scan dir.");
                }
                Log.d(TAG, String.format("file num: %d", list.size()));
    	
                // Masking with 3 keeps only the two low bits, so the type is between 0 and 3; for
                // example a gScanType of 6 gives 2.
                int type = ScanEngine.gScanType & 3;

                ScanResult result;
                int i = 0;
                // startTime is taken once before the loop and fileStartTime once per file, so each
                // log line shows both the last file's time and the running total.
                long startTime = System.currentTimeMillis();
                long fileStartTime, endTime;
                
                for (ScanTaskInfo input : list) {
                	i++;
                	fileStartTime = System.currentTimeMillis();
                    Log.d(TAG, String.format("[%d/%d] scan %s...", i, list.size(), input.getPath()));
                    result = scanEngine.scanFileBlocked(input, 0, type);
                    // The finally block still runs on this return, so the engine is stopped and
                    // the writer closed, leaving result.json without its closing bracket.
                    if (result == null) {
                        Log.d(TAG, "Scan result null. target = \"" + input.getPath() + "\", scan type = " + type);
                        // stops without writing the finish mark
                        return null;
                    }
                    String msg = result.toString();
                    Log.d(TAG, msg);
                	endTime = System.currentTimeMillis();
                	// The average uses long division by the file count so far, so 1000 ms over 3
                	// files logs 333 ms.
                	Log.d(TAG, String.format("This cost: " + (endTime - fileStartTime) + " ms        " +
                					"All cost by now: " + (endTime - startTime) + " ms        " +
                					"Average cost: " + (endTime - startTime) / i + " ms"));
                    // write result.
                    resultWriter.write(msg);
                    resultWriter.write("\n");
                }

                resultWriter.write("]");
            } catch (EngineException e) {
                Log.d(TAG, e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            } finally {
                Log.d(TAG, "stop engine");
                // stop engine
                if (scanEngine != null) {
                    scanEngine.stop();
                }
                if (resultWriter != null) {
                    try {
                        resultWriter.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Reached after caught errors too, so a present marker does not by itself mean every
            // file was scanned.
            try {
                finishMark.createNewFile();
            } catch (IOException e) {
            }
            Log.d(TAG, "finish");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null makes this a started-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "TestService onCreate...");
		Log.d(TAG, "Pattern dir: " + patternDirPath);
		Log.d(TAG, "Scan    dir: " + scanDirPath);
    }
    
    @Override    
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onCreate();
    	
        Log.d(TAG, "onStartCommand...");

        // A new task starts on every start command, so repeated starts can run several scans at
        // once over the same result and marker files.
        new Scanner().execute();
    	
    	// The superclass return value decides how the system restarts the service after it is
    	// killed.
    	return super.onStartCommand(intent, flags, startId);    
    }    
}
