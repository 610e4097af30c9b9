package com.pelsavio.landedor_sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;

import ha.A_2;
import ha.B_2;
import ha.w_2;
import ha.y_2;
import ha.z_2;

import java.io.IOException;

import app.util3.d_2;

/**
 * Posts a typing indicator once to mUrl as JSON {"typing":true,"sessionToken":token}.
 */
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

        A_2 body = B_2.c(d_2.n("application/json; charset=utf-8"), jsonBody.toString());

        y_2 requestBuilder = new y_2();
        requestBuilder.f(mUrl);
        requestBuilder.d(body);
        z_2 request = requestBuilder.a();

        w_2 client = new w_2();

        try {
            // The call's result is closed without being read. An IOException is only logged, and
            // the task still returns "".
            client.b(request).e().close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException");
        }

        return "";
    }
    @Override
    public void onPostExecute(String result) {
        Log.d(TAG, "SendStatusTask onPostExecute ");
    }
}
