/*
 * Applies scan progress to ScanStatusFragment on the handler's thread. Message 2 rewrites the
 * title with the fragment's current percent, and message 3 stops the spinner animation and
 * refreshes the status view. Both targets are held weakly, and nothing is drawn once the activity
 * is gone or reports it is not running.
 */
package app.scan.ui;

import android.os.Handler;
import android.os.Message;

import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;

import java.lang.ref.WeakReference;

public final class ProgressHandler extends Handler {
    /**
     * Both references must be assigned before the first message arrives, because handleMessage
     * dereferences activityRef directly.
     */
    public WeakReference fragmentRef;
    public WeakReference activityRef;

    public final void handleMessage(final Message msg) {
        ThreatScannerMain threatScannerMain = (ThreatScannerMain) this.activityRef.get();
        ScanStatusFragment scanStatusFragment = (ScanStatusFragment) this.fragmentRef.get();
        if (threatScannerMain != null) {
            try {
                if (threatScannerMain.isRunning()) {
                    int i = msg.what;
                    if (i == 2) {
                        // percent is read when the message is handled, so the title shows the
                        // latest stored value rather than the value at send time.
                        scanStatusFragment.titleText.setText(scanStatusFragment.percent + "%");
                    } else if (i == 3) {
                        scanStatusFragment.spinnerIcon.clearAnimation();
                        scanStatusFragment.refreshScanStatus();
                        Logger2.log(ScanStatusFragment.TAG, "scan complete");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
