/*
 * Copies every file under the "scan" assets folder into the app's private files directory once,
 * and records that it has done so in a shared-preferences flag. extractPattern is the only public
 * entry point: it checks the flag, streams each asset through extract, and sets the flag after the
 * loop. Later calls return at once, even if the asset set has changed since.
 */
package com.pelsavio.mars.marssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PatternExtractor {
    private static final String TAG = "PatternExtractor";
    private static final String root = "scan";
    private Context mContext = null;

    public PatternExtractor(Context context) {
        mContext = context;
    }

    /**
     * Writes the stream to a private app file named by destination, which replaces any earlier
     * file of that name. It returns false if any exception occurs; the output file is closed in
     * all cases, but the input stream is left for the caller to close.
     */
    private boolean extract(InputStream is, String destination) {
        boolean result = true;
        FileOutputStream fos = null;
        try {
            fos = mContext.openFileOutput(destination, Context.MODE_PRIVATE);
            byte buff[] = new byte[1024 * 4];

            while (true) {
                // read returns -1 only at end of stream; a count smaller than the buffer is
                // written exactly, so a 10,000-byte asset goes out as 4096 + 4096 + 1808 bytes.
                int count = is.read(buff, 0, buff.length);
                if (count == -1) {
                    break;
                }
                fos.write(buff, 0, count);
            }
        } catch (IOException e) {
            Log.e(TAG, "exception:", e);
            result = false;
        } catch (Exception e) {
            Log.e(TAG, "Extract failed" , e);
            result = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "exception:", e);
            }
        }
        return result;
    }
    
    /**
     * The "pattern" preference file holds the single "extracted" flag, which defaults to false on
     * first run.
     */
    private boolean extracted() {
        SharedPreferences pref = mContext.getSharedPreferences("pattern", Context.MODE_PRIVATE);
        return pref.getBoolean("extracted", false);
    }
    
    private void markExtracted() {
        SharedPreferences pref = mContext.getSharedPreferences("pattern", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("extracted", true);
        // commit writes synchronously, so the flag is stored before extractPattern returns.
        ed.commit();
    }
    
    public void extractPattern() {
        if (extracted()) {
            return;
        }

        AssetManager assetManager = mContext.getAssets();
        try {
            // Asset names are listed relative to "scan", so the path has to be rebuilt as
            // "scan/<name>" before opening.
            String[] files = assetManager.list(root);
            for (String fileName : files) {
                InputStream is = assetManager.open(root + File.separator + fileName);
                extract(is, fileName);
                is.close();
            }
            // Reached only if no exception escaped the loop; a throw from list or open leaves the
            // flag unset, so the next call tries again.
            markExtracted();
        } catch (IOException e) {
            Log.e(TAG, "exception:", e);
        } catch (Exception e) {
            Log.e(TAG, "Extract pattern failed" , e);
        }
    }
}
