/*
 * Holds three strings as a key and compares them field by field with TextUtils.equals, so two keys
 * match when each pair is equal or both null; the dirty flag starts false.
 */
package app.callblock4;

import android.text.TextUtils;

public final class TripleKey {
    public String first;
    public String second;
    public String third;

    public boolean dirty = false;

    public TripleKey(String str, String str2, String str3) {
        first = str;
        second = str2;
        third = str3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TripleKey) {
            TripleKey tripleKey = (TripleKey) obj;
            if (TextUtils.equals(first, tripleKey.first) && TextUtils.equals(second, tripleKey.second) && TextUtils.equals(third, tripleKey.third)) {
                return true;
            }
        }
        return false;
    }
}
