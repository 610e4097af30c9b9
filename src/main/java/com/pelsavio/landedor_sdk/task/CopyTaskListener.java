package com.pelsavio.landedor_sdk.task;

import android.content.Context;

/** Called on the main thread with the path that the copy task produced. */
public interface CopyTaskListener {
    void onPostTask(Context context, String path);
}
