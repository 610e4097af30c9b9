/*
 * Holds one app's label, package name and system flag for caching.
 */
package batterystats;

final public class CachedAppInfo {
    public boolean system;
    public String label;
    public String packageName;
}
