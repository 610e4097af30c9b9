/*
 * Resolves a source string to a local file path on a background thread, then passes that path to a
 * CopyTaskListener on the main thread. Strings starting with "/" are returned as they are. Strings
 * starting with "file" are copied into the external files directory under their own name. Anything
 * else is treated as a content URI and copied into the external cache directory under a random
 * name. Copy errors are only logged, so the listener still receives the computed target path.
 */
package com.pelsavio.landedor_sdk.task;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class FileCopyAsyncTask extends AsyncTask<String, Void, String> {
    String LOGTAG = null;
    Context mContext;

    private CopyTaskListener copyTaskListener;

    public FileCopyAsyncTask(Context context, CopyTaskListener copyTaskListener) {
        mContext = context;
        this.copyTaskListener = copyTaskListener;
    }

    private String copyFromPath(String filePath) {
        Log.d(LOGTAG, "copyFromPath");

        filePath = filePath.replace("file://", "");

        // Takes the text after the last slash, for example "a.jpg".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        String newFile = mContext.getExternalFilesDir(null) + "/" + fileName;

        InputStream is = null;

        try {
            is = new FileInputStream(filePath);
            // With overwrite false, an existing file of the same name is kept and its path reused
            // without copying again.
            streamCopy(is, newFile, false);
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(LOGTAG, e.toString());
                }
            }
        }

        return newFile;
    }

    private String copyFromUri(String filePath) {
        Log.d(LOGTAG, "copyFromUri");

        Uri uri = Uri.parse(filePath);

        ContentResolver cR = mContext.getContentResolver();
        String mime = cR.getType(uri);

        // nextInt can be negative, giving names such as "-42.jpeg".
        int rand=new Random().nextInt();

        // The extension is the MIME subtype, so "image/jpeg" yields "jpeg".
        String newFile = mContext.getExternalCacheDir() + "/" + rand + "." + mime.substring(mime.lastIndexOf("/") + 1);

        // A URI without an authority is not read, and its computed path is returned with no file
        // written.
        if (uri.getAuthority()!=null) {
            InputStream is = null;

            try {
                is = mContext.getContentResolver().openInputStream(uri);
                // Random names are fresh per call, so overwriting replaces only a collision.
                streamCopy(is, newFile, true);
            } catch (Exception e) {
                Log.e(LOGTAG, e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Log.e(LOGTAG, e.toString());
                    }
                }
            }
        }

        return newFile;
    }

    private void streamCopy(InputStream is, String newFile, Boolean overwrite)
            throws IOException {
        // A null stream writes nothing and returns quietly.
        if (is != null) {
            byte[] buf = new byte[8192];

            File file = new File(newFile);

            // An existing target is deleted when overwrite is true; otherwise the copy is skipped
            // entirely.
            if (file.exists()) {
                if (overwrite) {
                    file.delete();
                } else {
                    return;
                }
            }

            Log.d(LOGTAG, "new file path: " + file.getPath());
            OutputStream fos = new FileOutputStream(file);

            int len;

            // Copies in 8192-byte chunks until read signals end of stream with -1.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }

            fos.flush();

            try {
                fos.close();
            } catch (IOException e) {
                Log.e(LOGTAG, e.toString());
            }
        }
    }

    @Override
    public String doInBackground(final String... params) {
        String filePath = params[0];
        // Setting the tag here means the copy helpers log under the caller's tag.
        LOGTAG = params[1];

        if (filePath.startsWith("/")) return filePath;

        if (filePath.startsWith("file")) {
            String newFilePath = copyFromPath(filePath);
            return newFilePath;
        }

        String newFilePath = copyFromUri(filePath);
        return newFilePath;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread with whatever path doInBackground returned.
        copyTaskListener.onPostTask(mContext, result);
    }
}
