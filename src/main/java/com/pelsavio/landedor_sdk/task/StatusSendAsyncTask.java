/*
 * Posts the JSON body {"typing": true, "sessionToken": token} to the given URL on a background
 * thread, using a new OkHttpClient on each run. Arguments passed to execute are ignored. The
 * response is closed unread and IO errors are only logged, so the caller learns nothing about the
 * outcome.
 */
package com.pelsavio.landedor_sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

public class StatusSendAsyncTask extends AsyncTask<String, String, String> {
    private static final String TAG = "StatusSendAsyncTask";
    String mtoken = "";

    String mUrl = "";

    public StatusSendAsyncTask(String token , String url) {
        mtoken = token;
        mUrl = url;
    }

    @Override
    public String doInBackground(String... uri) {
        // call API
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("typing", true );
        jsonBody.addProperty("sessionToken", mtoken );

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(mUrl);
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        OkHttpClient client = new OkHttpClient();

        try {
            // execute blocks until the server replies, and closing the response releases the
            // connection.
            client.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException");
        }

        // Every run returns an empty string whether or not the post worked.
        return "";
    }
    @Override
    public void onPostExecute(String result) {
        Log.d(TAG, "SendStatusTask onPostExecute ");
    }
}
