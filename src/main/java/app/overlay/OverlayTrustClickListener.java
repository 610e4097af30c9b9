/*
 * Runs the trust link on the overlay warning. It queues a ScanEntry holding the app's label,
 * package and click time on the data layer, reports the trust to the tracker, removes the warning
 * and shows a long toast naming the app. Finally it calls f() on the detector's shared state.
 */
package app.overlay;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.billing2.EvriVoDataLayer;
import app.log.Logger2;
import app.scan5.ScanEntry;
import app.task.DispatchTask;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class OverlayTrustClickListener implements View.OnClickListener {
  public final OverlayDetector detector;
  public final String appLabel;
  public final String packageName;
  public final WindowManager windowManager;
  public final View overlayView;

  public OverlayTrustClickListener(OverlayDetector detector, String appLabel, String packageName,
      WindowManager windowManager, View overlayView) {
    this.detector = detector;
    this.appLabel = appLabel;
    this.packageName = packageName;
    this.windowManager = windowManager;
    this.overlayView = overlayView;
  }

  @Override public void onClick(View view) {
    EvriVoDataLayer dataLayer = EvriVoDataLayer.getInstance();
    ScanEntry entry = new ScanEntry();
    entry.label = appLabel;
    entry.packageName = packageName;
    entry.timestamp = System.currentTimeMillis();
    // The entry goes to the data layer through runAsync wrapped in DispatchTask code 13, instead
    // of being written on this click thread.
    dataLayer.runAsync(new DispatchTask(dataLayer, entry, 13));
    FireBaseTracker.getInstance(detector.context)
        .trackEvriVoOverlayToTrust(appLabel, packageName);
    // Removal failures are only logged, so the toast and the state call still run when the view is
    // already gone.
    try {
      windowManager.removeView(overlayView);
    } catch (Exception exception) {
      Logger2.warn("Overlay Detect Engin",
          "exception to remove view." + exception.getMessage());
    }
    // The app label fills the placeholder in the trusted-message resource, so the toast names the
    // app the user just trusted.
    String format = String.format(
        detector.context.getResources().getString(R.string.pg_overlay_add_to_trusted), appLabel);
    Toast.makeText(detector.context, format, Toast.LENGTH_LONG).show();
    detector.overlayState.f();
  }
}
