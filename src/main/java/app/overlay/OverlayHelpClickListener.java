/*
 * Opens a details web page for the warning in whichever app handles ACTION_VIEW for the URL that
 * SecurityHelper builds.
 */
package app.overlay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.guard.SecurityHelper;

public final class OverlayHelpClickListener implements View.OnClickListener {
  public final OverlayDetector detector;

  public OverlayHelpClickListener(OverlayDetector detector) {
    this.detector = detector;
  }

  @Override public void onClick(View view) {
    Intent browserIntent = new Intent("android.intent.action.VIEW");
    String url = SecurityHelper.buildMoreDetailUrl(detector.context, "Full", "PGM");
    browserIntent.setData(Uri.parse(url));
    // NEW_TASK is needed because the detector's context is not an activity. If no app can open the
    // URL, the exception is only printed and the warning stays on screen.
    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      detector.context.startActivity(browserIntent);
    } catch (ActivityNotFoundException exception) {
      exception.printStackTrace();
    }
  }
}
