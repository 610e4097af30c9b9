/*
 * Closes the overlay warning without acting on the flagged app. It removes the view, logging any
 * failure instead of throwing, and then schedules a DispatchRunnable through the Later button.
 */
package app.overlay;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.log.Logger2;
import app.task3.DispatchRunnable;

public final class OverlayDismissClickListener implements View.OnClickListener {
  public final OverlayDetector detector;
  public final WindowManager windowManager;
  public final View overlayView;
  public final Button button;

  public OverlayDismissClickListener(OverlayDetector detector, WindowManager windowManager,
      View overlayView, Button button) {
    this.detector = detector;
    this.windowManager = windowManager;
    this.overlayView = overlayView;
    this.button = button;
  }

  @Override public void onClick(View view) {
    try {
      windowManager.removeView(overlayView);
    } catch (Exception exception) {
      Logger2.warn("Overlay Detect Engin",
          "exception to remove view." + exception.getMessage());
    }
    Runnable runnable = new DispatchRunnable(this, 11);
    // The runnable goes through the button's postDelayed instead of running now, so it fires 10000
    // ms after the click.
    button.postDelayed(runnable, 10000L);
  }
}
