/*
 * Application subclass whose onCreate runs only the default framework startup.
 */
package com.pelsavio.vpn.common;

import android.app.Application;

public class YamatoApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();
    }
}
