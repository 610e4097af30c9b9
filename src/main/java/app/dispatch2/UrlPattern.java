/*
 * Pairs domain and path regexes with a package name, and prints all three for logging.
 */
package app.dispatch2;

import java.util.regex.Pattern;

public final class UrlPattern {
    public String packageName;
    public Pattern domainPattern;
    public Pattern pathPattern;

    @Override
    public final String toString() {
        return "URLPattern [pk=" + packageName + ", domain="
                + domainPattern.pattern() + ", path="
                + pathPattern.pattern() + "]";
    }
}
