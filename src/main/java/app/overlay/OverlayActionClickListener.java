/*
 * Runs the action button on the overlay warning, and what it does depends on the status level that
 * the warning was built with. Level 1 stops the flagged app's background processes and opens the
 * system uninstall screen for it. Level 2 opens the running-apps screen with extras that ask it to
 * force stop and optimize that package and then show a toast. After either branch, and also for
 * any other level, it removes the warning view and calls f() on the detector's shared state.
 */
package app.overlay;

import com.pelsavio.tmmspersonal.R;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import app.log.Logger2;

import com.pelsavio.optimizer.ui.RunningAppsActivity;

public final class OverlayActionClickListener implements View.OnClickListener {
  public final OverlayDetector detector;
  /**
   * Holds the StatusHolder level that onMessageEvent passed in. Only 1 and 2 start an activity,
   * and any other value just closes the warning.
   */
  public final int action;
  public final ActivityManager activityManager;
  public final String packageName;
  public final String appLabel;
  public final WindowManager windowManager;
  public final View overlayView;

  public OverlayActionClickListener(OverlayDetector detector, int action,
      ActivityManager activityManager, String packageName, String appLabel,
      WindowManager windowManager, View overlayView) {
    this.detector = detector;
    this.action = action;
    this.activityManager = activityManager;
    this.packageName = packageName;
    this.appLabel = appLabel;
    this.windowManager = windowManager;
    this.overlayView = overlayView;
  }

  @Override public void onClick(View view) {
    if (action == 1) {
      try {
        activityManager.killBackgroundProcesses(packageName);
      } catch (Exception exception) {
        // If the kill fails, the error is only printed, so the uninstall screen still opens.
        exception.printStackTrace();
      }
      // The package: URI tells ACTION_DELETE which app to remove. NEW_TASK is required to start an
      // activity from a context that is not an activity.
      Uri packageUri = Uri.parse("package:" + packageName);
      Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
      uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      detector.context.startActivity(uninstallIntent);
    } else if (action == 2) {
      // The app label fills the placeholder in the toast text, and RunningAppsActivity gets this
      // text to show once its check of checking_pkg finishes.
      String format = String.format(
          detector.context.getResources().getString(R.string.pg_overlay_stop_and_toast), appLabel);
      Context context = detector.context;
      Intent intent = new Intent(context, RunningAppsActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("use_force_stop", true);
      intent.putExtra("auto_optimize", true);
      intent.putExtra("checking_pkg", packageName);
      intent.putExtra("checking_finished_toast", format);
      context.startActivity(intent);
    }
    // Removal failures are only logged, so the state call below still runs.
    try {
      windowManager.removeView(overlayView);
    } catch (Exception exception) {
      Logger2.warn("Overlay Detect Engin",
          "exception to remove view." + exception.getMessage());
    }
    detector.overlayState.f();
  }
}
