/*
 * Splits a URL-like string at its first slash into domain and path parts.
 */
package app.dispatch2;

import java.util.regex.Pattern;

public abstract class UrlHelper {

    // Matches characters that have a special meaning in regular expressions.
    public static final Pattern SPECIAL_CHARS = Pattern.compile("([+\\[\\](){}\\$.?\\^|])");

    public static String[] splitDomainPath(String url) {
        int slashIdx = url.indexOf("/");
        // "a.com/x/y" gives "a.com" and "x/y", but "a.com/" keeps its trailing slash in the domain
        // and gets an empty path.
        if (slashIdx == -1 || slashIdx == url.length() - 1) {
            return new String[]{url, ""};
        }
        return new String[]{
                url.substring(0, slashIdx),
                url.substring(slashIdx + 1)
        };
    }
}
