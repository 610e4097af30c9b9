// Stand-in for Firebase Performance's com.google.firebase.perf.network.FirebasePerfOkHttpClient
// (library not served here): runs the OkHttp call and logs its duration and status.
package com.google.firebase.perf.network;

import android.util.Log;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        Timer timer = new Timer();
        Response response = call.execute();
        Log.d("FirebasePerformance", "HTTP " + call.request().url() + " -> " + response.code() + " in " + timer.a() + " us");
        return response;
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
