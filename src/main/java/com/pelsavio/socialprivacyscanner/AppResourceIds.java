/*
 * Holds the app_name string resource id. Neither class can be instantiated.
 */
package com.pelsavio.socialprivacyscanner;

public final class AppResourceIds {
    public static final class string {
        public static final int app_name = 0x7f120101;

        private string() {
        }
    }

    private AppResourceIds() {
    }
}
