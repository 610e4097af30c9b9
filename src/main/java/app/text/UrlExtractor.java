package app.text;

import app.log.AppLog;
import app.text2.EnumMappers;
import app.util3.WebSecurityUtils;

import android.util.Patterns;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UrlExtractor {

    public static final Pattern[] urlPatterns;
    public static final Pattern[] suffixPatterns;
    public static final Pattern[] prefixPatterns;
    public static final Pattern portPattern;
    public static final Pattern schemePattern;
    public static final Pattern ipPrefixPattern;
    public static final Set mediaExtensions;

    public static String join(String[] parts, char sep) {
        var builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part).append(sep);
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public static LinkedHashMap extractUrls(String text) {
        var urlModes = new LinkedHashMap<String, String>();
        for (Pattern urlPattern : urlPatterns) {
            Matcher matcher = urlPattern.matcher(text);
            while (matcher.find()) {
                String normalize = normalizeUrl(matcher.group());
                if (normalize.isEmpty()) continue;
                String urlScheme = WebSecurityUtils.getScheme(normalize);
                String normalizeUrl = WebSecurityUtils.normalizeUrl(normalize);
                urlModes.put(normalizeUrl, urlScheme);
            }
        }
        return urlModes;
    }

    public static boolean containsUrl(String text) {
        if (text == null || text.isEmpty()) return false;
        for (Pattern pattern : urlPatterns) {
            if (pattern.matcher(text).find()) return true;
        }
        return false;
    }

    public static String normalizeUrl(String astring) {
        String scheme;
        Matcher matcher = schemePattern.matcher(astring);
        if (matcher.find()) {
            scheme = matcher.group(1);
            astring = matcher.group(2);
        } else {
            scheme = "";
        }
        String[] segment = astring.split("/");
        String host = segment[0];
        String[] parts = host.split("\\.");
        String subdomain = parts[0];
        // strip a leading run of text in another script from the first label
        String cutDomain = "";
        for (Pattern suffixPattern : suffixPatterns) {
            Matcher suffixMatcher = suffixPattern.matcher(subdomain);
            if (suffixMatcher.find()) {
                cutDomain = suffixMatcher.group(2);
                break;
            }
        }
        if (!cutDomain.isEmpty()) {
            parts[0] = cutDomain;
        }
        String lastPart = parts[parts.length - 1];
        // strip a trailing run of text in another script from the last label, unless it is a port
        String tld = "";
        for (Pattern prefixPattern : prefixPatterns) {
            Matcher prefixMatcher = prefixPattern.matcher(lastPart);

            if (prefixMatcher.find() && !portPattern.matcher(prefixMatcher.group(2)).matches()) {
                tld = prefixMatcher.group(1);
                break;
            }
        }
        if (!tld.isEmpty()) {
            parts[parts.length - 1] = tld;
        }
        tld = parts[parts.length - 1];
        String lowerTld = tld.toLowerCase(Locale.ENGLISH);

        if (mediaExtensions.contains(lowerTld)) {
            AppLog.log("UrlExtractor", "Not a TLD: " + tld);
            return "";
        }
        if (tld.length() < 2 && !ipPrefixPattern.matcher(host).find()) {
            AppLog.log("UrlExtractor", "Invalid top level domain: " + tld);
            return "";
        }
        String topLevelDomain;
        topLevelDomain = join(parts, '.');

        int dot = host.lastIndexOf('.');
        if (host.substring(dot + 1).equals(tld)) {
            if (scheme.isEmpty()) {
                segment[0] = topLevelDomain;
            }
            topLevelDomain = join(segment, '/');
        } else if (!scheme.isEmpty()) {
            topLevelDomain = string2(host, dot, tld);
        }
        return scheme.isEmpty() ? topLevelDomain : EnumMappers.concat2(scheme, topLevelDomain);
    }

    private static String string2(String astring, int dot, String tld) {
        String topLevelDomain;
        topLevelDomain = astring.substring(0, dot + 1) + tld;
        return topLevelDomain;
    }

    static {
        Pattern ipAddress = Patterns.IP_ADDRESS;
        Pattern webUrl = Patterns.WEB_URL;
        urlPatterns = new Pattern[]{webUrl, ipAddress};
        schemePattern = Pattern.compile("^(https?://)(.+)", Pattern.CASE_INSENSITIVE);
        ipPrefixPattern = Pattern.compile("^" + ipAddress.pattern());
        mediaExtensions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "mp4", "m4a", "mp3")));
        suffixPatterns = new Pattern[]{Pattern.compile("([\\u0000-\\u024F]+)([^\\u0000-\\u024F]+)$"), Pattern.compile("([^\\u0000-\\u024F]+)([\\u0000-\\u024F]+)$")};
        prefixPatterns = new Pattern[]{Pattern.compile("^([\\u0000-\\u024F]+)([^\\u0000-\\u024F]+)"), Pattern.compile("^([^\\u0000-\\u024F]+)([\\u0000-\\u024F]+)")};
        portPattern = Pattern.compile(":\\d{1,5}");
    }
}
