/*
 * Carries one upload's state (observer, response, seq, media type) across the file copy task. When
 * the copy finishes, it hands the resulting path back to the observer so the upload can start with
 * that state.
 */
package com.pelsavio.landedor_sdk.service;

import android.content.Context;

import com.pelsavio.landedor_sdk.entity.GetFileUrlResp;
import com.pelsavio.landedor_sdk.task.CopyTaskListener;

public final class UploadCopyListener implements CopyTaskListener {
    public final GetFileUrlObserver owner;
    public final GetFileUrlResp resp;
    public final String seq;
    public final int mediaType;

    public UploadCopyListener(
            GetFileUrlObserver owner, String seq, int mediaType, GetFileUrlResp resp
    ) {
        this.owner = owner;
        this.resp = resp;
        this.seq = seq;
        this.mediaType = mediaType;
    }

    @Override
    public final void onPostTask(Context context, String s) {
        GetFileUrlObserver client = owner;

        // dispatchOnNext is static, so the owner is passed explicitly as the target whose
        // startUpload runs.
        client.dispatchOnNext(client, resp, seq, mediaType, context, s);
    }

}
