/*
 * AsyncTask that runs one HTTP GET off the main thread and logs the response message on the main
 * thread. Callers must call setURL before execute, because doInBackground reads url once the
 * background work starts. The header map passed to the client is always empty, and each instance
 * can be executed only once.
 */
package com.pelsavio.vpn.test;

import android.os.AsyncTask;
import android.util.Log;

import com.pelsavio.vpn.utils.TMHttpClient;
import com.pelsavio.vpn.utils.TMHttpClient.ResponseData;

import java.util.HashMap;

class HttpAsyncTask extends AsyncTask<Void, Void, ResponseData> {
    private String url;
    final ModuleTestActivity activity;

    HttpAsyncTask(ModuleTestActivity a) {
        super();
        activity = a;
    }

    @Override
    protected ResponseData doInBackground(Void... arg0) {
        HashMap<String, String> map = new HashMap<>();
        ResponseData rs = TMHttpClient.httpGet(url, map, 30000);
        return rs;
    }

    @Override
    protected void onPostExecute(ResponseData rs) {
        super.onPostExecute(rs);
        Log.d("QA_ModuleTest", "result:" + rs.message);
    }

    public void setURL(String url2) {
        url = url2;
    }

}
