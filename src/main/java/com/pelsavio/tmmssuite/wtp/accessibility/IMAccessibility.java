/*
 * Holds two package-name sets that the setters replace whole, and isIM tests membership in the
 * messaging set. Because each field is volatile and always points to a complete set, a reader sees
 * either the old set or the new one, never a half-filled one.
 */
package com.pelsavio.tmmssuite.wtp.accessibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Package names that the web-threat accessibility watches, and those of them that are messaging (IM) apps. */
public final class IMAccessibility {
    private static volatile Set<String> sPkgNames = Collections.emptySet();
    private static volatile Set<String> sIMPkgNames = Collections.emptySet();

    private IMAccessibility() {
    }

    public static void setPkgNames(String[] pkgNames) {
        // A null array clears the set, and duplicate names collapse into one entry.
        sPkgNames = pkgNames == null ? Collections.<String>emptySet() : new HashSet<>(Arrays.asList(pkgNames));
    }

    public static void setIMPkgNames(String[] pkgNames) {
        sIMPkgNames = pkgNames == null ? Collections.<String>emptySet() : new HashSet<>(Arrays.asList(pkgNames));
    }

    public static boolean isIM(String pkgName) {
        // A null name gives false without touching the set.
        return pkgName != null && sIMPkgNames.contains(pkgName);
    }
}
