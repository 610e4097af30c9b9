/*
 * Returns the given path unchanged from its background step. Then, on the main thread, it works
 * out a size label and logs the path before handing the path to the listener, if one was set.
 */
package com.pelsavio.landedor_sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

    Context mContext;

    private CompressTaskListener postTaskListener;

    public VideoCompressAsyncTask(Context context, CompressTaskListener postTaskListener) {
        mContext = context;
        this.postTaskListener = postTaskListener;

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(final String... paths) {
        final String filePath = paths[0];
        return  filePath;
    }

    @Override
    public void onPostExecute(String path) {
        super.onPostExecute(path);

        File file = new File(path);

        // Dividing by 1024 twice gives the label, so 2048 bytes is "2.0 KB" and 1572864 bytes is
        // 1536 KB, shown as "1.5 MB".
        float length = file.length() / 1024f; // Size in KB
        String value;
        if (length >= 1024) value = length / 1024f + " MB";
        else value = length + " KB";
        file.getName();

        Log.i("Silicompressor", "Path: " + path);

        // A null path stops here before reaching the listener.
        if (path==null) return;

        if (postTaskListener != null) {
            postTaskListener.onPostTask(mContext, path);
        }
    }
}
