/*
 * Sends HTTP GET requests and multipart POST requests and returns each result as an HttpResponse
 * holding the status code, body bytes, an optional saved-file path, an error code and message, and
 * the elapsed time. GetConnection and getProxy build a connection with optional HTTP or SOCKS
 * proxy, proxy credentials and strict hostname checks. httpGet and httpPost wrap that in an outer
 * loop of connection attempts around an inner loop of retry rounds. readContent drains the body
 * and can also store it on disk. Shared process-wide state includes the system properties set at
 * class load, the default HTTPS socket factory set on every request, and a single default proxy
 * Authenticator kept in proxyAuth.
 */
package com.pelsavio.mars.marssdk.update;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelsavio.mars.marssdk.scan.EntityFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpGet {
    private static final String TAG_GET = "HttpGet";
    private static final String TAG_POST = "HttpPost";
    /**
     * File name that readContent writes the body to. httpGet and httpPost append the same name to
     * the directory to fill contentFile, so the two uses must stay in step.
     */
    private static final String CONTENTFILE = "contentfile";

    /**
     * Used twice: as the keep-alive pool limit in the static block, and as the number of outer
     * connection attempts in httpGet and httpPost.
     */
    static final int MAX_CONNECTIONS = 10;

    static {
        // Runs once when the class loads. These properties are process-wide, so every
        // HttpURLConnection in the app shares keep-alive and the limit of 10 idle connections per
        // destination, not just the ones made here.
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", "" + MAX_CONNECTIONS);

    }

    /**
     * Opens, but does not connect, a GET connection to strURL through the proxy that getProxy
     * parses from strProxy. Callers still set timeouts and extra headers, then call connect(). A
     * non-empty strProxyUser must be non-null whenever a proxy is configured.
     */
    public static HttpURLConnection GetConnection(String strURL, String strProxy, String strProxyUser, String strProxyPwd) {
        HttpURLConnection conn = null;

        try {
            //use the SSL socket factory that excludes SSLv3
            NoSSLv3SocketFactory factory = noSSLv3Factory;
            // The default factory is static on HttpsURLConnection and affects later HTTPS
            // connections in the process. It is set before openConnection so the new connection
            // picks it up.
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);

            URL url = new URL(strURL);
            Proxy proxy = getProxy(strProxy);

            // Comparing by identity works because getProxy returns the Proxy.NO_PROXY constant
            // itself whenever no usable proxy is given.
            if (proxy == Proxy.NO_PROXY) {
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            } else {
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(proxy));
                // Credentials go only to HTTP proxies, as user and password joined by a colon and
                // Base64-encoded. A SOCKS proxy gets no header here.
                if (strProxyUser.length() != 0 && proxy.type() == Proxy.Type.HTTP) {
                    String auth = strProxyUser + ":" + strProxyPwd;
                    conn.setRequestProperty("Proxy-Authorization", "Basic "
                            + Base64.encodeToString(auth.getBytes(), Base64.DEFAULT));

                    // On API level 26 and above, a default Authenticator is also installed so the
                    // platform can answer the proxy's authentication challenge.
                    if (Build.VERSION.SDK_INT > 25) {
                        setupProxyAuthenticator(proxy, strProxyUser, strProxyPwd);
                    }
                }
            }

            // Asks the server not to compress, so the bytes readContent collects are the body
            // exactly as sent.
            conn.setRequestProperty("Accept-Encoding", "identity");

            //set up ssl connection related settings
            if (strURL.startsWith("https") || strURL.startsWith("HTTPS")) {
                HttpsURLConnection.setDefaultSSLSocketFactory(factory);
                ((HttpsURLConnection) conn).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            }

            //must be since we need to get responses
            conn.setDoInput(true);
            //must in upper case
            conn.setRequestMethod("GET");

        } catch (MalformedURLException e) {
            // conn stays null when the URL is malformed or opening fails, and callers then get a
            // NullPointerException on their first call on it.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return conn;
    }

    private static Proxy getProxy(String strProxy) {
        Proxy proxy;
        if (strProxy == null || strProxy.length() <= 0) {
            proxy = Proxy.NO_PROXY;
            return proxy;
        }

        Proxy.Type type = Proxy.Type.HTTP;
        String proxyConfig = strProxy;
        int extraLeaderCount = 0;
        int idx = strProxy.indexOf("://");
        if (idx != -1) {
            proxyConfig = strProxy.substring(idx + 3);
            String protocol = strProxy.substring(0, idx);
            // Any scheme starting with "socks" or "SOCKS", such as socks4 or socks5, selects
            // SOCKS. Every other scheme, including http and https, stays HTTP.
            if (protocol.startsWith("socks") || protocol.startsWith("SOCKS")) {
                type = Proxy.Type.SOCKS;
            }
        }

        idx = proxyConfig.indexOf(':');
        // Without a colon there is no port, so the whole setting is ignored and the request goes
        // direct.
        if (idx == -1) {
            return Proxy.NO_PROXY;
        }

        String host = proxyConfig.substring(extraLeaderCount, idx);
        // Everything after the colon must be a bare number. "host:8080/" or a non-numeric port
        // throws NumberFormatException, which GetConnection does not catch and which reaches the
        // outer catch in httpGet.
        int port = Integer.parseInt(proxyConfig.substring(idx + 1));

        proxy = new Proxy(type, new InetSocketAddress(host, port));
        return proxy;
    }

    /**
     * Each outer attempt gets a fresh connection and up to maxRetry inner rounds. Only a timeout
     * leads to another round. Any other exception abandons the attempt and starts the next one.
     * basicAuthHeader must be non-null; pass an empty string to send no Authorization header.
     */
    public static HttpResponse httpGet(String strUrl, String strProxy/*proxy address:"proxytype://host:port" */, String strProxyUser, String strProxyPwd,
                                       int timeOutInMillis, int maxRetry, int retryPeriod,
                                       String strSaveContentPath, String basicAuthHeader) {
        HttpResponse httpResponse = new HttpResponse();

        // Timeouts at or below 3000 ms are raised to 3000, so a request for 1000 ms still waits 3
        // s per connect and per read.
        if (timeOutInMillis <= 3000) {
            timeOutInMillis = 3000;
        }

        long lTimeStart = System.currentTimeMillis();
        lTimeStart = System.currentTimeMillis();

        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;

        // With the post-decrement test, the body runs at most 10 times, and iAttempts ends at -1
        // if every attempt is used.
        int iAttempts = MAX_CONNECTIONS;
        for (; iAttempts-- > 0; ) {
            try {
                httpResponse = new HttpResponse();
                // httpResponse is replaced on each attempt, so only the last attempt's code,
                // content and error are returned.
                urlConnection = (HttpURLConnection) GetConnection(strUrl, strProxy, strProxyUser, strProxyPwd);

                //add authentication header
                if (basicAuthHeader.length() > 0) {
                    urlConnection.setRequestProperty("Authorization", basicAuthHeader);  // headers here
                }

                // set time out here before call connect
                urlConnection.setConnectTimeout(timeOutInMillis);
                urlConnection.setReadTimeout(timeOutInMillis);

                int iRetry = 0;
                for (; iRetry < maxRetry; iRetry++) {
                    try {
                        //after a timeout reconnect, tagging the url with the current round
                        if (httpResponse.errorCode == HttpResponse.ERROR_TIMEOUT) {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }

                            if (strUrl.contains("?"))
                                urlConnection = (HttpURLConnection) GetConnection(strUrl + "&b101=" + iRetry, strProxy, strProxyUser, strProxyPwd);
                            else
                                urlConnection = (HttpURLConnection) GetConnection(strUrl + "?b101=" + iRetry, strProxy, strProxyUser, strProxyPwd);

                            urlConnection.setConnectTimeout(timeOutInMillis);
                            urlConnection.setReadTimeout(timeOutInMillis);

                            // retryCode counts reconnections after timeouts within this attempt
                            // only, since the response object is new on each attempt.
                            httpResponse.retryCode += 1;
                        }

                        urlConnection.connect();

                        //get response code
                        int httpCode = urlConnection.getResponseCode();
                        httpResponse.responseCode = httpCode;

                        // Only 2xx and 404 responses have their body read. A 404 body is read from
                        // the error stream, because getInputStream throws for error codes.
                        if ((httpCode >= HttpURLConnection.HTTP_OK && httpCode < HttpURLConnection.HTTP_MULT_CHOICE)
                                || httpCode == HttpURLConnection.HTTP_NOT_FOUND) {

                            if(httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                in = new BufferedInputStream(urlConnection.getErrorStream());
                            }
                            else {
                                in = new BufferedInputStream(urlConnection.getInputStream());
                            }

                            httpResponse.content = readContent(in, strSaveContentPath);
                            if(strSaveContentPath != null) {
                                String strContentFile = strSaveContentPath + File.separator + CONTENTFILE;
                                httpResponse.contentFile = strContentFile;
                            }

                        }

                        // Any response code ends the rounds, so a 500 also counts as success
                        // below. Callers must check responseCode, and content stays null for such
                        // codes.
                        break;
                    } catch (SocketTimeoutException e) {
                        httpResponse.errorMsg = e.getMessage();
                        httpResponse.errorCode = HttpResponse.ERROR_TIMEOUT;
                        Log.e(TAG_GET, "Exception:", e);
                    } catch (NullPointerException e) {
                        // no connection could be made in this round, go on with the next one
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Log.e(TAG_GET, "exception:", e);
                            }
                        }

                        // Every round disconnects its connection, including successful ones, after
                        // the body has been fully read.
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                }

                // iRetry stays below maxRetry only when a round broke out. With maxRetry 3 and
                // three timeouts, iRetry reaches 3, this block is skipped, and the outer loop
                // makes a new attempt.
                if (iRetry < maxRetry) {
                    //everything is fine
                    httpResponse.errorMsg = null; //clear error message
                    httpResponse.errorCode = HttpResponse.NO_ERROR;
                    long lTimeCost = System.currentTimeMillis() - lTimeStart;

                    Log.d(TAG_GET, String.format("Success,round[%d], max retry [%d],timeout=[%d],cost=[%d]",
                            iRetry, maxRetry, timeOutInMillis, lTimeCost));

                    break;
                }

            } catch (Exception e) {
                // Any other failure, such as a null connection, a bad proxy port or an
                // IOException, marks ERROT_OTHERS. The outer loop then tries again while attempts
                // and time remain.
                httpResponse.errorMsg = e.getMessage();
                httpResponse.errorCode = HttpResponse.ERROT_OTHERS;

            }

            // The overall budget is timeout times maxRetry, computed in int. For example, 5000 ms
            // and 3 rounds stop new attempts once more than 15000 ms have passed. With maxRetry 0
            // no request is made and this check ends the loop as soon as any time has passed.
            if (System.currentTimeMillis() - lTimeStart > timeOutInMillis * maxRetry) {
                break;
            }
        }

        // The logged count is attempts used. A break on the first attempt leaves iAttempts at 9
        // and logs 1. Running out of attempts leaves -1 and logs 11.
        httpResponse.time = System.currentTimeMillis() - lTimeStart;
        if (httpResponse.errorMsg != null && httpResponse.errorMsg.length() != 0) {
            Log.e(TAG_GET, String.format("Network error=[%s],time cost=[%d],timeout=[%d],connect retry=[%d]",
                    httpResponse.errorMsg, httpResponse.time, timeOutInMillis,
                    (MAX_CONNECTIONS - iAttempts)));
        } else if (httpResponse.time > timeOutInMillis) {
            Log.e(TAG_GET, String.format("Network time cost[%d > %d],fails retry=[%d]", httpResponse.time, timeOutInMillis,
                    (MAX_CONNECTIONS - iAttempts)));
        }

        return httpResponse;
    }

    /**
     * Builds its connection inline with the same proxy, credential and TLS steps as GetConnection,
     * then sends bufData once as the body. The inner rounds reuse that one connection and, unlike
     * httpGet, never reconnect after a timeout. basicAuthHeader must be non-null.
     */
    public static HttpResponse httpPost(String strUrl, byte[] bufData, String strProxy/*proxy address:"proxytype://host:port" */,
                                        String strProxyUser, String strProxyPwd,
                                        int timeOutInMillis, int maxRetry, int retryPeriod,
                                        String strSaveContentPath, String basicAuthHeader) {

        HttpResponse httpResponse = new HttpResponse();

        if (timeOutInMillis <= 3000) {
            timeOutInMillis = 3000;
        }

        long lTimeStart = System.currentTimeMillis();
        lTimeStart = System.currentTimeMillis();

        int iAttempts = MAX_CONNECTIONS;
        for (; iAttempts-- > 0; ) {
            httpResponse = new HttpResponse();
            try {
                //use the SSL socket factory that excludes SSLv3
                NoSSLv3SocketFactory factory = noSSLv3Factory;
                // Set before openConnection, as in GetConnection, so this connection uses the
                // shared factory.
                HttpsURLConnection.setDefaultSSLSocketFactory(factory);

                URL url = new URL(strUrl);
                Proxy proxy = getProxy(strProxy);
                HttpURLConnection urlConnection;
                if (proxy == Proxy.NO_PROXY) {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                } else {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(proxy));
                    // strProxyUser must be non-null when a proxy is configured. Only HTTP proxies
                    // receive the Basic credentials.
                    if (strProxyUser.length() != 0 && proxy.type() == Proxy.Type.HTTP) {
                        String auth = strProxyUser + ":" + strProxyPwd;
                        urlConnection.setRequestProperty("Proxy-Authorization", "Basic "
                                + Base64.encodeToString(auth.getBytes(), Base64.DEFAULT));

                        if (Build.VERSION.SDK_INT > 25) {
                            setupProxyAuthenticator(proxy, strProxyUser, strProxyPwd);
                        }
                    }
                }

                // set time out here before call connect
                urlConnection.setConnectTimeout(timeOutInMillis);
                urlConnection.setReadTimeout(timeOutInMillis);

                //add header
                urlConnection.setRequestProperty("Accept", "*/*");
                urlConnection.setRequestProperty("Accept-Encoding", "identity");

                //add authentication header
                if (basicAuthHeader.length() > 0) {
                    urlConnection.setRequestProperty("Authorization", basicAuthHeader);  // headers here
                }
                //set up ssl connection related settings
                if (strUrl.startsWith("https") || strUrl.startsWith("HTTPS")) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(factory);
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                }

                //personalize content type --> multipart/form-data
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + Boundary);

                //must be since we need to get responses
                urlConnection.setDoInput(true);
                // Output must be enabled before getOutputStream, or the body cannot be written.
                urlConnection.setDoOutput(true);

                //must in upper case
                urlConnection.setRequestMethod("POST");

                // Declares the exact Content-Length up front. Exactly bufData.length bytes must
                // then be written, and the body is streamed rather than buffered. The Content-Type
                // header announces Boundary, so bufData must already be framed with that same
                // boundary.
                urlConnection.setFixedLengthStreamingMode(bufData.length);

                // Getting the output stream connects and sends the request body, so this happens
                // once per attempt, before any retry round.
                try (OutputStream os = urlConnection.getOutputStream();) {
                    os.write(bufData);
                    os.flush();
                }

                BufferedInputStream in = null;
                int iRetry = 0;
                for (; iRetry < maxRetry; iRetry++) {
                    try {
                        // The connection is already open from writing the body, so this call has
                        // no further effect. The response is fetched by getResponseCode.
                        urlConnection.connect();

                        //get response code
                        int httpCode = urlConnection.getResponseCode();
                        httpResponse.responseCode = httpCode;

                        if ((httpCode >= HttpURLConnection.HTTP_OK && httpCode < HttpURLConnection.HTTP_MULT_CHOICE)
                                || httpCode == HttpURLConnection.HTTP_NOT_FOUND) {

                            if(httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                in = new BufferedInputStream(urlConnection.getErrorStream());
                            }
                            else {
                                in = new BufferedInputStream(urlConnection.getInputStream());
                            }

                            httpResponse.content = readContent(in, strSaveContentPath);
                            if(strSaveContentPath != null) {
                                String strContentFile = strSaveContentPath + File.separator + CONTENTFILE;
                                httpResponse.contentFile = strContentFile;
                            }
                        }

                        break;
                    } catch (SocketTimeoutException e) {
                        httpResponse.errorMsg = e.getMessage();
                        httpResponse.errorCode = HttpResponse.ERROR_TIMEOUT;
                        Log.e(TAG_POST, "Exception:", e);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Log.e(TAG_POST, "finally", e);
                            }
                        }

                        urlConnection.disconnect();
                    }
                }

                // As in httpGet, a round that broke out, with any response code, counts as
                // success.
                if (iRetry < maxRetry) {
                    //everything is fine
                    httpResponse.errorMsg = null; //clear error message
                    httpResponse.errorCode = HttpResponse.NO_ERROR;
                    long lTimeCost = System.currentTimeMillis() - lTimeStart;

                    Log.d(TAG_POST, String.format("Success,round[%d], max retry [%d],timeout=[%d],cost=[%d],size=[%d]",
                            iRetry, maxRetry, timeOutInMillis, lTimeCost, bufData.length));
                    break;
                }


            } catch (Exception e) {
                httpResponse.errorMsg = e.getMessage();
                httpResponse.errorCode = HttpResponse.ERROT_OTHERS;
            }

            // This is the same time budget as in httpGet: the clamped timeout times maxRetry.
            if (System.currentTimeMillis() - lTimeStart > timeOutInMillis * maxRetry) {
                break;
            }
        }

        httpResponse.time = System.currentTimeMillis() - lTimeStart;
        if (httpResponse.errorMsg != null && httpResponse.errorMsg.length() != 0) {
            Log.e(TAG_POST, String.format("Network error=[%s],time cost=[%d],timeout=[%d],connect retry=[%d]",
                    httpResponse.errorMsg, httpResponse.time, timeOutInMillis,
                    (MAX_CONNECTIONS - iAttempts)));
        } else if (httpResponse.time > timeOutInMillis) {
            Log.e(TAG_POST, String.format("Network time cost[%d > %d],fails retry=[%d]", httpResponse.time, timeOutInMillis,
                    (MAX_CONNECTIONS - iAttempts)));
        }

        return httpResponse;

    }

    /**
     * Reads the stream to its end in 80-byte blocks; a 200-byte body takes reads of 80, 80 and 40.
     * It returns the bytes, or null if a read fails partway, in which case the partial data is
     * dropped and nothing is saved. IOExceptions from saving propagate to the caller's retry
     * handling.
     */
    private static byte[] readContent(InputStream in, String strContentDirectoryPath) throws IOException {
        final int iSize = 80;
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream(iSize);
        byte[] block = new byte[iSize];
        byte[] result = null;

        int length = -1;
        try {
            while ((length = in.read(block, 0, block.length)) != -1) {
                bytestream.write(block, 0, length);
            }
        }catch (Exception e) {
            bytestream.close();
            return result;
        }

        result = bytestream.toByteArray();
        bytestream.close();

        // When a directory is given, the same bytes are also written through EntityFile to the
        // CONTENTFILE file in it. The write is skipped silently if no output file or stream is
        // available.
        if (strContentDirectoryPath != null && strContentDirectoryPath.length() > 0) {
            EntityFile entityFile = new EntityFile(strContentDirectoryPath, EntityFile.Store.OTHER);
            String strFileName = CONTENTFILE;
            EntityFile outputFile = entityFile.getOutputFile(strFileName);
            if (outputFile != null) {
                OutputStream os = outputFile.getOutputStream();
                if (os != null) {
                    os.write(result);
                    os.close();
                }
            }
        }

        return result;
    }

    /**
     * Replaces the file at strFilePath with array. It returns without writing if an existing file
     * cannot be deleted. Write errors are only printed, so callers cannot tell whether the file
     * was saved.
     */
    private static void saveToFile(byte[] array, String strFilePath) {
        File file = new File(strFilePath);
        if (file.exists()) {
            if (!file.delete()) {
                return;
            }
        }

        try {
            file.createNewFile();
            OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(array);
            os.flush();
            os.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //default proxy authenticator, installed on API level 26 and above
    private static ProxyAuthenticator proxyAuth = null;

    /**
     * Synchronized because proxyAuth and the process-wide default Authenticator are shared by
     * every request thread.
     */
    public synchronized static void setupProxyAuthenticator(Proxy proxyPreference, String proxyuser, String proxypwd) {
        if (proxyAuth == null) {
            proxyAuth = new ProxyAuthenticator(
                    ((InetSocketAddress) proxyPreference.address()).getHostName(),
                    ((InetSocketAddress) proxyPreference.address()).getPort(),
                    proxyuser, proxypwd);
            // The first call creates the single instance kept in proxyAuth and installs it for the
            // whole process.
            Authenticator.setDefault(proxyAuth);
        } else {
            ProxyAuthenticator auth = new ProxyAuthenticator(
                    ((InetSocketAddress) proxyPreference.address()).getHostName(),
                    ((InetSocketAddress) proxyPreference.address()).getPort(),
                    proxyuser, proxypwd);
            // Later calls reuse the same instance. Only when the new host, port or credentials
            // differ is it updated in place and installed again as the default.
            if (!proxyAuth.equals(auth)) {
                proxyAuth.setAuth(((InetSocketAddress) proxyPreference.address()).getHostName(),
                        ((InetSocketAddress) proxyPreference.address()).getPort(),
                        proxyuser, proxypwd);
                Authenticator.setDefault(null);
                Authenticator.setDefault(proxyAuth);
            }
            // authCount is reset on every later call, whether or not the settings changed.
            proxyAuth.authCount = 0;
        }
    }

    /**
     * Multipart boundary announced in httpPost's Content-Type header. Callers must build bufData
     * around this exact string.
     */
    private final static String Boundary = "----------bWFycyBxdWVyeQ0----------";
    /**
     * One instance, created at class load, is shared and set as the HTTPS default by every
     * request.
     */
    private static final NoSSLv3SocketFactory noSSLv3Factory = new NoSSLv3SocketFactory();
}
