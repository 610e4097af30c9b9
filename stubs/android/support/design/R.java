// Stand-in for the old support design library's R class (android.support.design.R), not in this
// build: its AppCompat dialog theme is androidx.appcompat's.
package android.support.design;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Theme_AppCompat_Light_Dialog = androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog;
    }
}
