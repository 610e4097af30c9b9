/*
 * When the application process starts, it sends a broadcast with the init action once superclass
 * setup has finished.
 */
package com.pelsavio.vpn.dryamato;

import android.app.Application;
import android.content.Intent;

public class YamatoApplication extends Application {
	
	@Override
    public void onCreate() {
        super.onCreate();

        Intent intent = new Intent();
        intent.setAction("com.pelsavio.vpn.YAMATO_INIT");
        sendBroadcast(intent);
    }

}
