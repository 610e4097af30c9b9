/*
 * Copies scan agent events into the device scan activity's counters and then asks the activity to
 * redraw through updateScanState. Mode 0 expects progress events and always reports state 7. Other
 * modes expect status change events and map status 1, 2 and 3 to states -1, 8 and 9. Outside full
 * scan mode, both paths take the extra count off the malware total. Each call returns Unit.
 */
package app.devicescan;

import com.pelsavio.tmmssuite.core.sys.Logger;
import app.pkg2.ScanProgressEvent;
import app.pkg2.ScanStatusChangeEvent;
import app.scan7.ScanSettings;
import app.text2.EnumMappers;

import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// mode 0 handles scan progress events, any other mode scan status change events
public final class ScanEventCallback implements Function1 {
    public final int mode;
    public final DeviceScanActivity activity;

    public ScanEventCallback(DeviceScanActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        DeviceScanActivity deviceScanActivity = activity;
        switch (mode) {
            case 0: {
                // The value must match the mode; a status event passed in mode 0 fails this cast
                // with ClassCastException.
                ScanProgressEvent progressEvent = (ScanProgressEvent) value;
                String TAG = DeviceScanActivity.TAG;
                Logger.debug("ScanAgent:(DeviceScanActivity) ScanProgressEvent-" + progressEvent.progress);
                int malwareCount = progressEvent.malwareCount;
                int privacyCount = progressEvent.privacyCount;
                // Example outside full scan mode: malware 5, privacy 2 and extra 1 give malwareNum
                // 4 and riskNum 6, while privacyNum stays 2.
                int sum = malwareCount + privacyCount;
                if (!ScanSettings.isFullScanMode()) {
                    // outside full scan mode the extra results are not counted
                    int extraCount = progressEvent.extraCount;
                    malwareCount -= extraCount;
                    sum -= extraCount;
                }
                // All counters are written before updateScanState, so the redraw reads the values
                // from this event.
                deviceScanActivity.scanRate = progressEvent.progress;
                deviceScanActivity.currentFileName = progressEvent.fileName;
                deviceScanActivity.scannedFileNum = progressEvent.scannedCount;
                deviceScanActivity.malwareNum = malwareCount;
                deviceScanActivity.privacyNum = privacyCount;
                deviceScanActivity.riskNum = sum;
                deviceScanActivity.updateScanState(7);
                return Unit.INSTANCE;
            }
            default: {
                ScanStatusChangeEvent scanEvent = (ScanStatusChangeEvent) value;
                String TAG = DeviceScanActivity.TAG;
                Logger.debug("ScanAgent:(DeviceScanActivity) ScanStatusChangeEvent-".concat(EnumMappers.toStatusLabel(scanEvent.status)));
                if (ScanSettings.isFullScanMode()) {
                    // No riskNum is set on this path, so it keeps the value from the last progress
                    // event.
                    deviceScanActivity.malwareNum = scanEvent.malwareCount;
                } else {
                    deviceScanActivity.malwareNum = scanEvent.malwareCount - scanEvent.extraCount;
                }
                deviceScanActivity.scannedFileNum = scanEvent.scannedCount;
                deviceScanActivity.privacyNum = scanEvent.privacyCount;
                int status = scanEvent.status;
                // These are separate ifs, but a status can match at most one of them. Any other
                // status only updates the counters.
                if (status == 1) {
                    deviceScanActivity.updateScanState(-1);
                }
                if (status == 2) {
                    deviceScanActivity.updateScanState(8);
                }
                if (status == 3) {
                    deviceScanActivity.updateScanState(9);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
