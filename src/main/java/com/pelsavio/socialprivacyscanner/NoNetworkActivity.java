/*
 * Shown while the device is offline. A button opens Wi‑Fi settings, and while the screen is in the
 * foreground a receiver waits for a connected network. When one appears, it broadcasts
 * `MainActivity.CONNECTIVITY_ACTION` and closes so the scan flow can resume.
 */
package com.pelsavio.socialprivacyscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class NoNetworkActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_no_network);

    findViewById(R.id.go_to_settings).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
      }
    });
  }

  /**
   * The system connectivity broadcast is sticky, so registering delivers the latest state at once;
   * if already connected, the screen closes right after resuming.
   */
  private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = manager.getActiveNetworkInfo();
      if (networkInfo == null || !networkInfo.isConnected())
        return;
      Logger.info("network is back");
      // Picked up by `MainActivity.mNetworkRecoveryReceiver`, if that activity registered it.
      sendBroadcast(new Intent(MainActivity.CONNECTIVITY_ACTION));
      finish();
    }
  };
  @Override
  public void onPause() {
    // Registration is paired with `onResume`, so the receiver only runs while this screen is in
    // the foreground.
    unregisterReceiver(mConnReceiver);
    super.onPause();
  }
  @Override
  public void onResume() {
    registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    // Back opens the suite's main entry screen before this one finishes.
    Intent entry = new Intent(this, TmmsSuiteComMainEntry.class);
    startActivity(entry);
    super.onBackPressed();
  }
}
