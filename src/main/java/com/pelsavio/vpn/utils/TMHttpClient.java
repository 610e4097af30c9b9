/*
 * Minimal HTTP client over HttpURLConnection. Both public GET entry points go through one private
 * method. That method reads the body as text or raw bytes, depending on ContentType, and copies
 * the Last-Modified and x-amz-meta-sign headers into ResponseData. Every GET exception is logged
 * and swallowed, so callers always get a ResponseData and must check statusCode and whether
 * message or bytes is null. httpPost builds a form body from a list of maps and writes it in
 * fixed-length streaming mode.
 */
package com.pelsavio.vpn.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TMHttpClient {

    private static final String TAG = "TmHttpClient";

    /**
     * Chunk size used when copying a byte response into memory.
     */
    private static final int READ_BUFFER_SIZE = 16 * 1024; // 16kb

    /**
     * Chooses how the private httpGet decodes a 200 response body.
     */
    enum ContentType {
        STRING,
        BYTES
    }

    /**
     * Result of one GET. statusCode stays 0 if the request fails before a response code is read.
     * message or bytes stays null unless the status is 200 and the matching ContentType was
     * requested.
     */
    public static class ResponseData {
        public int statusCode;
        public String message = null;
        public byte[] bytes = null;
        /**
         * Raw map that holds only the headers httpGet copies in, keyed by their exact header
         * names.
         */
        public HashMap responseHeaders = new HashMap();
    }

    /**
     * Copies the stream into memory in READ_BUFFER_SIZE chunks. On a read error it returns the
     * bytes copied so far and does not throw. It leaves the stream open, and httpGet closes it
     * afterwards.
     */
    private static byte[] convertStreamToByteArray(InputStream is) {
        ByteArrayOutputStream bufferedOutputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[READ_BUFFER_SIZE];
        int read;
        try {
            while((read = is.read(buff, 0, buff.length)) != -1) {
                bufferedOutputStream.write(buff, 0, read);
            }
            bufferedOutputStream.flush();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return bufferedOutputStream.toByteArray();
    }

    /**
     * Reads line by line using the platform default charset and appends "\n" after every line. For
     * example, a body of "a\r\nb" becomes "a\nb\n". The stream is closed in finally, even after a
     * read error.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Text GET. requestHeaders is passed along but never applied to the connection.
     */
    public static ResponseData httpGet(String urlString, HashMap requestHeaders, int requestTimeout) {
        return httpGet(urlString, requestHeaders, requestTimeout, ContentType.STRING);
    }

    /**
     * Same request as httpGet, but the body comes back in ResponseData.bytes instead of message.
     */
    public static ResponseData httpGetBytes(String urlString, HashMap requestHeaders, int requestTimeout) {
        return httpGet(urlString, requestHeaders, requestTimeout, ContentType.BYTES);
    }

    /**
     * @param urlString
     * @param requestHeaders, no using on the moment
     * @param requestTimeout, used as the read timeout
     * @return
     */
    private static ResponseData httpGet(String urlString, HashMap requestHeaders, int requestTimeout, ContentType type) {

        Log.d(TAG, "HTTP Get url: " + urlString + " request timeout : " + requestTimeout);
        ResponseData res = new ResponseData();
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection)url.openConnection();
            // Only the read timeout comes from the caller; the connect timeout is left at the
            // connection's default.
            connection.setReadTimeout(requestTimeout);
            connection.setRequestMethod("GET");

            // The status is stored for every response, so callers can tell non-200 replies apart
            // even though a body is read only on 200.
            res.statusCode = connection.getResponseCode();
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "http response code: " + responseCode);
            // Any other status leaves message, bytes and responseHeaders empty.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(
                        connection.getInputStream());

                Map< String, List< String > > map = connection.getHeaderFields();
                for ( Map.Entry< String, List< String > > entry : map.entrySet() )
                {
                    String key = entry.getKey();
                    Log.d(TAG, "key:" + key);
                    // HttpURLConnection reports the status line under a null key, and this check
                    // skips it.
                    if ( key != null) {
                        //put http head "last_modified"
                        if (entry.getKey().equals("Last-Modified")) {
                            res.responseHeaders.put("Last-Modified", entry.getValue().get(0));
                        } else if (entry.getKey().equals("x-amz-meta-sign")) {
                            res.responseHeaders.put("x-amz-meta-sign", entry.getValue().get(0));
                        }
                    }
                }

                switch (type) {
                    case STRING:
                        res.message = convertStreamToString(in);
                        Log.d(TAG, "res: " + res.message);
                        break;
                    case BYTES:
                        /*
                          Return byte data to subscriber
                        */
                        res.bytes = convertStreamToByteArray(in);
                        // This logs the array reference, not its contents; the length is logged on
                        // the next line.
                        Log.d(TAG, "res: " + res.bytes);
                        if(res.bytes != null)
                            Log.d(TAG, " length:" + res.bytes.length);
                        break;
                    default:
                        Log.d(TAG, "default !!!");
                        break;
                }
                // In STRING mode convertStreamToString has already closed this stream.
                in.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, " ex:" + e.toString());
        } catch (ProtocolException e) {
            e.printStackTrace();
            Log.e(TAG, " ex:" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, " ex:" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " ex:" + e.toString());
        } finally {
            // disconnect runs on every path, including after an exception or a non-200 status.
            if (connection != null) {
                Log.d(TAG, "disconnect !!!");
                connection.disconnect();
            }
        }
        return res;

    }

    /**
     * @param urlString
     * @param data, list of maps sent as form parameters
     * @return
     */
    public static boolean httpPost(String urlString, ArrayList data) {
        HttpURLConnection connection;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "open connection");
            connection.setRequestMethod("POST");

            // Connect and read each time out after 5000 ms.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            StringBuilder output = new StringBuilder();
            Iterator dataIterator =  data.iterator();
            // Each map's entries become key=value& pairs, so [{a=1},{b=2}] produces "a=1&b=2&".
            // Values are added with toString() and no URL encoding. Within a HashMap, the map's
            // iteration order decides the pair order.
            while(dataIterator.hasNext()) {
                HashMap p =(HashMap) dataIterator.next();
                for (Object o : p.entrySet()) {
                    Map.Entry pe = (Map.Entry) o;
                    output.append(pe.getKey().toString() + "=" + pe.getValue().toString() + "&");
                }
            }
            // drop the trailing "&"
            String content = output.toString().substring(0, output.toString().length() - 1);

            // getBytes() and PrintWriter both use the platform default charset, so the declared
            // length matches the bytes actually written.
            connection.setFixedLengthStreamingMode(content.getBytes().length);
            PrintWriter writer = new PrintWriter(connection.getOutputStream());
            writer.print(content);
            writer.flush();
            writer.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
