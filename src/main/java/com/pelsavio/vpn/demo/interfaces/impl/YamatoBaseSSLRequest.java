/*
 * Sends form-encoded HTTPS POST requests that authenticate with a client certificate loaded from a
 * PKCS12 file. doPostRequest builds an SSLContext from the file and password. getConnection then
 * opens the connection, applies that context and writes the body. The success or error body is
 * read into one string. doAsyncPostRequest runs the same steps on a new thread and passes the
 * string to a callback. One static KeyStore is shared by all requests and reloaded from the given
 * file on each one.
 */
package com.pelsavio.vpn.demo.interfaces.impl;

import android.util.Log;

import com.pelsavio.vpn.demo.interfaces.SSLRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class YamatoBaseSSLRequest implements SSLRequest {
    
    public static final String API_REGISTER_PATH = "/1.0/product/register";
    public static final String API_UPDATE_PATH = "/1.0/product/update";
    public static final String API_FEATURE_UPDATE_PATH = "/1.0/feature/update";
    public static final String API_STATS_PATH = "/1.0/stats";
    
    
    /**
     * Created once by getKeyStore. Each getInitClientCertSSLContext call loads it again from its
     * file, replacing the previous contents.
     */
    private static KeyStore keyStore = null;

    private static final String TAG = YamatoBaseSSLRequest.class.getSimpleName();

    public enum REQUEST_TYPE {
        POST, GET
    }

    public YamatoBaseSSLRequest() {

    }

    /**
     * Reads line by line and appends a newline after each line, then closes the stream. A read
     * error logs and returns the text read so far.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
        Log.e(TAG, "Response:" + sb.toString());
        return sb.toString();
    }

    public void doAsyncGetRequest(final String endPoint, final ArrayList paramsList, final String p12Path,
            final String pwd, final YamatoAPICallback callback) {

    }

    /**
     * Returns at once. The callback runs on the worker thread, not the caller's, and receives null
     * when no SSL context could be built. A null callback discards the result.
     */
    public void doAsyncPostRequest(final String endPoint, final ArrayList paramsList, final String p12Path,
            final String pwd, final YamatoAPICallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String response = doPostRequest(endPoint, paramsList, p12Path, pwd);
                if (callback != null)
                    callback.YamatoAPIResult(response);
            }
        });
        thread.start();

    }

    public String doGetRequest(String url, ArrayList paramsList, String p12Path, String pwd) {
        return null;
    }

    /**
     * Returns null if the SSL context cannot be built, and the exception text if the connection or
     * read fails. Otherwise it returns the response body with its line breaks removed.
     */
    public String doPostRequest(String endPoint, ArrayList paramsList, String p12Path, String pwd) {
        Log.d(TAG, "endPoint:" + endPoint + " , p12Path:" + p12Path);
        SSLContext sslContext = getInitClientCertSSLContext(p12Path, pwd);
        HttpURLConnection conn = null;
        String response = null;
        if (sslContext == null) {
            Log.e(TAG, "sslContext is null");
            return response;
        }

        try {
            Log.d(TAG, "start SSL handshake");
            URL sslURL = new URL(endPoint);
            Log.d(TAG, "SSL Req URL: " + sslURL.getHost() + sslURL.getPath());
            conn = getConnection(sslURL, REQUEST_TYPE.POST, sslContext, paramsList);
            conn.connect();
            Log.d(TAG, "convertStreamToString");
            InputStream inputStream;
            // An error status can make getInputStream throw FileNotFoundException. The error
            // stream then supplies the server's body instead.
            try {
                inputStream = conn.getInputStream();
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
                inputStream = conn.getErrorStream();
            }
             // Decodes the body as UTF-8. Lines are joined without separators.
             BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
    
             String inputStr;
             while ((inputStr = streamReader.readLine()) != null)
             responseStrBuilder.append(inputStr);
             response = responseStrBuilder.toString();
            Log.d(TAG, "endPoint:" + endPoint + "  ssl response:" + response);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Callers get the exception text in place of a body, as a plain String like any other
            // response.
            response = e.toString();
        } finally {
            // Releases the connection after both success and failure.
            if (conn != null)
                conn.disconnect();
        }

        return response;

    }

    /**
     * Only the POST branch configures the connection. Any other method returns null. The body is
     * written here, so the request is already sent when doPostRequest calls connect. Exceptions
     * are only printed, and whatever connection exists is returned.
     */
    private HttpURLConnection getConnection(URL url, REQUEST_TYPE method, SSLContext sslContext, ArrayList paramsList) {
        Log.d(TAG, "getConnection.......");
        HttpURLConnection httpURLConnection = null;
        if (method == REQUEST_TYPE.POST) {
            try {
                Log.d(TAG, "start SSL handshake");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                Log.d(TAG, "open connection");
                if (httpURLConnection instanceof HttpsURLConnection) {
                    // use the client-certificate SSL socket factory; must be set before connecting
                    ((HttpsURLConnection)httpURLConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                }
                httpURLConnection.setRequestMethod("POST");
                // Connect and read each give up after 5 seconds.
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Each element of paramsList must be a Map, and each entry becomes key=value&
                // using toString. For example, [{a=1},{b=2}] gives "a=1&b=2&", trimmed below to
                // "a=1&b=2". An empty list makes the trim throw, which the catch below prints.
                StringBuilder paramsStrBuilders = new StringBuilder();
                for (Iterator iterator = paramsList.iterator(); iterator.hasNext();) {
                    Map<?, ?> params = (Map<?, ?>) iterator.next();
                    for (Map.Entry<?, ?> entry : params.entrySet()) {
                        paramsStrBuilders
                                .append(entry.getKey().toString() + "=" + entry.getValue().toString() + "&");
                        Log.d(TAG, "key:" + entry.getKey().toString() + ", value:" + entry.getValue().toString());
                    }
                }
                // drop the trailing '&'
                String paramStr = paramsStrBuilders.toString().substring(0,
                        paramsStrBuilders.toString().length() - 1);
                // The fixed length must be set before getOutputStream and must match the bytes
                // sent. getBytes and PrintWriter both use the platform default charset, so the two
                // counts agree.
                httpURLConnection.setFixedLengthStreamingMode(paramStr.getBytes().length);
                Log.d(TAG, "params output :" + paramStr);
                PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
                out.print(paramStr);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return httpURLConnection;
    }

    /**
     * Uses pwd for both the store and its key. Builds a TLS context from those key managers, with
     * default trust managers and default randomness. A missing file or null pwd is only logged
     * here; the later open or toCharArray fails, and the method returns null.
     */
    private SSLContext getInitClientCertSSLContext(String p12Path, String pwd) {
        SSLContext sslContext = null;
        InputStream inKS = null;
        try {
            getKeyStore();
            File ksFile = new File(p12Path);
            if (!ksFile.exists())
                Log.d(TAG, "p12 file: " + p12Path + " is not existing");
            if (pwd == null)
                Log.d(TAG, "pwd is null");
            inKS = new FileInputStream(p12Path);
            keyStore.load(inKS, pwd.toCharArray());

            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("X509");
            keyFactory.init(keyStore, pwd.toCharArray());
            KeyManager[] kms = keyFactory.getKeyManagers();

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kms, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        return sslContext;
    }

    /**
     * Creates the PKCS12 KeyStore only once. If creation fails, keyStore stays null and the
     * caller's load fails, so no SSL context is built.
     */
    private void getKeyStore() {
        try {
            if (keyStore == null) {
                Log.d(TAG, "load PKCS12");
                keyStore = KeyStore.getInstance("PKCS12");
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

   
}
