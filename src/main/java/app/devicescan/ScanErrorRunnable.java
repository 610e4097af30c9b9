/*
 * Restyles the device scan screen for a result code, acting on the activity held as the holder's
 * delegate. Mode 0 reacts only to code 203: it writes a formatted status into the health text,
 * shows the scan status line and resets the camera switch. Other modes restyle several labels for
 * code 203 or 202, and only the 202 branch goes on to start the scan. Any other code leaves the
 * screen unchanged.
 */
package app.devicescan;

import android.view.View;

import app.workers.CallbackAdapter;

import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity;

// updates the scan screen for the result code 202 or 203; mode selects which step is shown
public final class ScanErrorRunnable implements Runnable {
    public final int mode;
    public final CallbackAdapter holder;
    public final int code;

    public ScanErrorRunnable(CallbackAdapter holder, int code, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.code = code;
    }

    @Override
    public final void run() {
        // The fields are copied to locals once. The delegate must be a DeviceScanActivity, or the
        // cast throws ClassCastException.
        int code = this.code;
        CallbackAdapter holder = this.holder;
        switch (mode) {
            case 0:
                if (code == 203) {
                    DeviceScanActivity deviceScanActivity = (DeviceScanActivity) holder.delegate;
                    // String.format fills the placeholders of the first resource string with the
                    // second resource string.
                    String str = String.format(deviceScanActivity.getResources().getString(2131887123),
                        deviceScanActivity.getResources().getString(2131887133));

                    deviceScanActivity.healthStatusText.setText(str);
                    deviceScanActivity.scanStatusText.setVisibility(View.VISIBLE);

                    DeviceScanActivity.resetSnoopCameraSwitch(deviceScanActivity);
                }
                return;
            default: {
                DeviceScanActivity deviceScanActivity = (DeviceScanActivity) holder.delegate;
                // The delegate is cast before the code is checked, so a delegate of the wrong type
                // throws even for codes other than 202 and 203.
                if (code == 203) {
                    deviceScanActivity.healthStatusText.setText(deviceScanActivity.getResources().getString(2131887133));
                    // Code 203 shrinks the health text and enlarges the malware label and the
                    // unknown source text. Code 202 applies the same sizes 14, 20, 19 and 40 one
                    // step later: to the malware label, the unknown source text, the scan detail
                    // text and the risk count text.
                    deviceScanActivity.healthStatusText.setTextSize(14.0f);
                    deviceScanActivity.healthStatusText.setTextColor(deviceScanActivity.getResources().getColor(2131100018));
                    deviceScanActivity.issueCountText.setTextSize(20.0f);
                    deviceScanActivity.scanStatusText.setVisibility(View.GONE);
                    deviceScanActivity.privacyText.setVisibility(View.VISIBLE);
                    deviceScanActivity.malwareLabel.setTextSize(19.0f);
                    deviceScanActivity.malwareLabel.setTextColor(deviceScanActivity.getResources().getColor(2131099707));
                    deviceScanActivity.unknownSourceText.setTextSize(40.0f);

                    String str = String.format(deviceScanActivity.getResources().getString(2131887123),
                        deviceScanActivity.getResources().getString(2131887134));

                    deviceScanActivity.malwareLabel.setText(str);
                    deviceScanActivity.unknownSourceText.setVisibility(View.VISIBLE);

                } else if (code == 202) {
                    // Hides the privacy text that the 203 branch made visible.
                    deviceScanActivity.privacyText.setVisibility(View.GONE);

                    String str = deviceScanActivity.getResources().getString(2131887134);
                    deviceScanActivity.malwareLabel.setText(str);
                    deviceScanActivity.malwareLabel.setTextSize(14.0f);
                    deviceScanActivity.malwareLabel.setTextColor(deviceScanActivity.getResources().getColor(2131100018));
                    deviceScanActivity.unknownSourceText.setTextSize(20.0f);
                    deviceScanActivity.riskCountText.setVisibility(View.VISIBLE);
                    deviceScanActivity.scanDetailText.setTextSize(19.0f);
                    deviceScanActivity.scanDetailText.setTextColor(deviceScanActivity.getResources().getColor(2131099707));
                    deviceScanActivity.riskCountText.setTextSize(40.0f);

                    str = String.format(deviceScanActivity.getResources().getString(2131887123),
                        deviceScanActivity.getResources().getString(2131887135));

                    deviceScanActivity.scanDetailText.setText(str);
                    // The scan is started only after every label for 202 has been set.
                    deviceScanActivity.startScan();
                }
                return;
            }
        }
    }
}
