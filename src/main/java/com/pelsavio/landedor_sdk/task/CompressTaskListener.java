package com.pelsavio.landedor_sdk.task;

import android.content.Context;

/** Called on the main thread with the path that the compression task produced. */
public interface CompressTaskListener {
    void onPostTask(Context context, String path);
}
