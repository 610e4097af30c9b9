/*
 * Stand-in for the URL-check native library (libtmmsjni), which cannot be had. It parses URLs
 * and builds and reads web-reputation queries with plain Java; the reply format it reads is its
 * own ("key=value" pairs or a flat JSON object), not the vendor server's.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck.jni;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TmmsJni {
    /** Host (with any port) and path of the last {@link #getURLInfo} call. */
    public static String host;
    public static String path;

    /** Values of the last reply that {@link #parseResponse} accepted. */
    public static int type;
    public static int score;
    public static int risk;
    public static int wildcardLevel;
    public static long timeToLive;

    private static final Pattern PAIR = Pattern.compile("\"?(\\w+)\"?\\s*[:=]\\s*\"?(-?\\d+)");

    private TmmsJni() {
    }

    /** Splits url into {@link #host} and {@link #path}; 0 on success, -1 when it cannot be parsed. */
    public static synchronized int getURLInfo(String url) {
        host = null;
        path = null;
        if (url == null || url.isEmpty()) {
            return -1;
        }
        try {
            URI uri = new URI(url.contains("://") ? url : "http://" + url);
            if (uri.getRawAuthority() == null) {
                return -1;
            }
            host = uri.getRawAuthority();
            String p = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            path = uri.getRawQuery() == null ? p : p + "?" + uri.getRawQuery();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The query URL for jsonData on baseUrl; "" when baseUrl is empty. */
    public static String getRequestURL(String baseUrl, String version, String port, String jsonData, boolean secure) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!baseUrl.contains("://")) {
            sb.append(secure ? "https://" : "http://");
        }
        sb.append(baseUrl);
        if (port != null && !port.isEmpty() && !"0".equals(port)) {
            sb.append(':').append(port);
        }
        if (version != null && !version.isEmpty()) {
            sb.append(version.startsWith("/") ? "" : "/").append(version);
        }
        sb.append(sb.indexOf("?") < 0 ? '?' : '&').append("q=");
        sb.append(URLEncoder.encode(jsonData == null ? "" : jsonData, StandardCharsets.UTF_8));
        return sb.toString();
    }

    /** Reads a reply; 0 when it named a score, -1 otherwise (the fields keep their old values). */
    public static synchronized int parseResponse(String body) {
        if (body == null) {
            return -1;
        }
        int t = 0, s = Integer.MIN_VALUE, r = 0, w = 0;
        long ttl = 0;
        Matcher m = PAIR.matcher(body);
        while (m.find()) {
            String key = m.group(1).toLowerCase();
            long v = Long.parseLong(m.group(2));
            switch (key) {
                case "type": case "category": t = (int) v; break;
                case "score": s = (int) v; break;
                case "risk": r = (int) v; break;
                case "wildcardlevel": case "wildcard": w = (int) v; break;
                case "ttl": case "timetolive": ttl = v; break;
                default: break;
            }
        }
        if (s == Integer.MIN_VALUE) {
            return -1;
        }
        type = t;
        score = s;
        risk = r;
        wildcardLevel = w;
        timeToLive = ttl;
        return 0;
    }
}
