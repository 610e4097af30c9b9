/*
 * Receives a response carrying upload and download URLs and, when its status is "OK", copies the
 * source file on a background task and then uploads the copy to the upload URL. The copy task
 * reports back through UploadCopyListener, which calls dispatchOnNext and so startUpload. A
 * successful upload marks the message seq as sent and, for media types 3 and 5, sends a follow-up
 * message carrying the download URL. An upload or stream error marks seq as failed, while a non-OK
 * status reports neither outcome.
 */
package com.pelsavio.landedor_sdk.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.entity.GetFileUrlResp;
import com.pelsavio.landedor_sdk.task.FileCopyAsyncTask;

import com.koushikdutta.async.future.FutureCallback;

class GetFileUrlObserver extends io.reactivex.observers.DisposableObserver<GetFileUrlResp> {
    final String seq;
    final int mediaType;
    final String targetPath;
    final ASService service;

    public GetFileUrlObserver(ASService service, String seq, int mediaType, String targetPath) {
        this.service = service;
        this.seq = seq;
        this.mediaType = mediaType;
        this.targetPath = targetPath;
    }

    @Override
    public void onNext(GetFileUrlResp getFileUrlResp) {
        Log.i(ASService.TAG, "GetFileUrl GetFileUrlResp = " + new Gson().toJson(getFileUrlResp));

        // TextUtils.equals tolerates a null status, and anything other than exactly "OK" simply
        // ends here without notifying the service for this seq.
        if (TextUtils.equals(getFileUrlResp.getStatus(), "OK")) {

            String targetPath = this.targetPath;
            UploadCopyListener uploadCopyListener = new UploadCopyListener(this, this.seq, this.mediaType, getFileUrlResp);
            FileCopyAsyncTask fileCopyAsyncTask = new FileCopyAsyncTask(service.getApplicationContext(), uploadCopyListener);
            // The first element is the path or URI to copy, and the second becomes the copy task's
            // log tag.
            String [] aaa = {targetPath, ASService.TAG};
            fileCopyAsyncTask.execute(aaa);

        }
    }

    /**
     * Bridge called by UploadCopyListener once the copy task finishes, where s is the local path
     * that task returned.
     */
    static void dispatchOnNext(GetFileUrlObserver client, GetFileUrlResp resp, String seq, int mediaType, Context context, String s) {
        client.startUpload(resp, seq, mediaType, context, s);
    }

    private void startUpload(GetFileUrlResp getFileUrlResp, String seq, int mediaType, Context context, String filePath) {
        service.uploadFile(filePath, getFileUrlResp.getUploadUrl(), new FutureCallback<String>() {
            public void onCompleted(final Exception e, final String result) {
                if (e != null) {
                    service.sendMsgFailed(null, e.getLocalizedMessage(), seq);
                    e.printStackTrace();
                    Log.i(ASService.TAG, "uploadFile failed");
                } else {
                    service.sendMsgSuccess(null, seq);

                    // mediaType 3: image
                    if (mediaType == 3) {
                        // The counter is pre-incremented so each follow-up message gets a fresh
                        // id, written in base 10. Here the download URL goes in the second
                        // argument of createMsgContent, and the video branch below puts it in the
                        // third instead.
                        service.SendMsg(Integer.toString(++service.nMsgCount, 10), service.createMsgContent(service.getString(R.string.notify_support_new_image), getFileUrlResp.getDownloadUrl(), "", "", false, "", ""), false, false);
                    }

                    // mediaType 5: video
                    if (mediaType == 5) {
                        service.SendMsg(Integer.toString(++service.nMsgCount, 10), service.createMsgContent(service.getString(R.string.notify_support_new_video), "", getFileUrlResp.getDownloadUrl(), "", false, "", ""), false, false);
                    }
                    Log.i(ASService.TAG, "uploadFile success");
                }
            }
        });
    }

    @Override
    public void onError(Throwable e) {
        // Errors from the response stream are reported under the same seq as upload failures.
        service.sendMsgFailed(null, e.getLocalizedMessage(), seq);
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }
}
