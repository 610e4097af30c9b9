// Stand-in for the R class of the old Facebook SDK module (com.facebook.android.R), whose resources
// are not in this build. Its ActionBarSherlock entries point at the app's equivalents.
package com.facebook.android;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Theme_Sherlock_Light_Dialog = androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog;
    }

    public static final class layout {
        public static final int sherlock_spinner_item = android.R.layout.simple_spinner_item;
        public static final int sherlock_spinner_dropdown_item = android.R.layout.simple_spinner_dropdown_item;
    }
}
