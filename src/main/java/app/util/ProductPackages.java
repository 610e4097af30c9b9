/*
 * Static package-name sets: fullPackages holds three names, and ispPackages holds two that are
 * also in fullPackages. currentPackage is a mutable static that starts as null.
 */
package app.util;

import java.util.HashSet;

public abstract class ProductPackages {
    public static String currentPackage;
    public static final HashSet fullPackages;
    public static final HashSet ispPackages;

    static {
        HashSet hashSet = new HashSet();
        fullPackages = hashSet;
        ispPackages = new HashSet();
        hashSet.add("com.pelsavio.tmmspersonal.jp.googleplayversion");
        fullPackages.add("com.pelsavio.tmmspersonal.isp.full");
        fullPackages.add("com.pelsavio.tmmspersonal.jp");
        ispPackages.add("com.pelsavio.tmmspersonal.isp.full");
        ispPackages.add("com.pelsavio.tmmspersonal.jp");
    }
}
