/*
 * Shows the first-use tips overlay over the app manager, launched from
 * AppManagerActivity.onResume. It reads AppManagerActivity's static tipsStatus and
 * tipsHolePosition: a positive status draws a hole at the stored x position, otherwise arrows and
 * the hole margin depend on whether the device has a hardware menu key. The static instance field
 * lets AppManagerActivity finish this overlay when it is destroyed. Back press stores false under
 * is_app_man_first_use, which stops onResume from launching it again.
 */
package com.pelsavio.appmanager.ui;

import com.pelsavio.tmmspersonal.R;

import app.log.Logger2;
import app.guide.listener.DebouncedClickListener;
import app.crash.TipsCloseListener;
import app.crash.ViewPositionListener;
import app.prefs.PrefsHolder;
import styling.ActivityUtils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmssuite.consumer.tutorial.TutorialBackgroundView;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class AppManagerTipsActivity extends BaseActivity {
  public static final String logTag = Logger2.tagOf(AppManagerTipsActivity.class);
  /**
   * Set in onCreate and cleared here on destroy, on back press and by
   * AppManagerActivity.onDestroy.
   */
  public static AppManagerTipsActivity instance = null;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window flags and theme are applied before setContentView inflates the layout.
    ActivityUtils.applyWindowFlags(this);
    ActivityUtils.applyTheme(this);

    instance = this;
    setContentView(R.layout.usageaccess_tutorial);

    Context context = this.getApplicationContext();
    TutorialBackgroundView renderView = this.findViewById(R.id.usageaccess_tutorial_img);
    // A status above 0 selects the custom hole; otherwise the default arrows are shown.
    if (AppManagerActivity.tipsStatus > 0) {
      // Draw custom tips
      renderView.setHoleX(AppManagerActivity.tipsHolePosition[0]);
      try {
        View rootView = this.getWindow().getDecorView();
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        if (null != vto && vto.isAlive()) {
          // Mode 1 marks the tips activity as the caller, where AppManagerActivity passes 0.
          vto.addOnGlobalLayoutListener(new ViewPositionListener(this, vto, rootView, 1));
        }
      } catch (Exception ex) {
        Logger2.error(logTag, "Failed to create ViewTreeObserver");
        ex.printStackTrace();
      }
    } else {
      // Default tips
      ImageView arrowMenu = this.findViewById(R.id.usageaccess_arrow_menu);
      ImageView arrowDevice = this.findViewById(R.id.usageaccess_arrow_device);
      TextView tipsMessage = this.findViewById(R.id.usageaccess_message);

      boolean hasPermanentMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
      // With a hardware menu key, the device-key arrow is shown, the message hidden and the hole
      // margin set to 1; otherwise the on-screen menu arrow and message are shown with margin 60.
      if (hasPermanentMenuKey) {
        Logger2.debug(logTag, String.format("The device(%s, %s) sdk(%d) has PermanentMenuKey ", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT));
        arrowMenu.setVisibility(ImageView.INVISIBLE);
        arrowDevice.setVisibility(ImageView.VISIBLE);
        tipsMessage.setVisibility(TextView.GONE);

        renderView.setHoleMarginToMenu(1);
      } else {
        arrowMenu.setVisibility(ImageView.VISIBLE);
        arrowDevice.setVisibility(ImageView.INVISIBLE);
        tipsMessage.setVisibility(TextView.VISIBLE);

        renderView.setHoleMarginToMenu(60);
      }
    }
    // Set button and listener
    Button button = this.findViewById(R.id.first_time_tips_button);
    // The close button goes through a debounced TipsCloseListener.
    button.setOnClickListener(new DebouncedClickListener(new TipsCloseListener(AppManagerTipsActivity.this)));
  }

  @Override
  public final void onDestroy() {
    // The static reference is cleared before the superclass tears the activity down.
    instance = null;
    super.onDestroy();
  }

  @Override
  public final void onBackPressed() {
    Logger2.debug(logTag, "Close the first time tips page...");
    // Back press is the only path here that stores false, so the tips are not launched on later
    // visits.
    PrefsHolder.prefs.putBoolean("is_app_man_first_use", false);
    this.finish();
    instance = null;
  }
}
