/*
 * Turns scan-agent events into updates of ScanStatusFragment.percent and into messages for its
 * uiHandler, which ProgressHandler handles. Mode 0 takes progress events and any other mode takes
 * status-change events. Each call returns Unit.INSTANCE, as a Kotlin Function1 must.
 */
package app.scan.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.log.Logger2;
import app.pkg2.ScanProgressEvent;
import app.pkg2.ScanStatusChangeEvent;
import app.text2.EnumMappers;

public final class ScanEventHandler implements Function1 {
    public final int mode;
    public final ScanStatusFragment fragment;

    public ScanEventHandler(ScanStatusFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        ScanStatusFragment scanStatusFragment = this.fragment;
        switch (i) {
            case 0:
                ScanProgressEvent scanProgressEvent = (ScanProgressEvent) obj;
                String str = ScanStatusFragment.TAG;
                Logger2.print("ScanAgent:(StatusFragment) ScanProgressEvent-" + scanProgressEvent.progress);
                int i2 = scanStatusFragment.percent;
                int i3 = scanProgressEvent.progress;
                scanStatusFragment.percent = i3;
                // A message is sent only when the value changed. With percent at 40, an event of
                // 40 sends nothing, while 45 stores 45 and sends message 2, so the title shows
                // "45%".
                if (i2 != i3) {
                    scanStatusFragment.uiHandler.sendEmptyMessage(2);
                    Logger2.log(ScanStatusFragment.TAG, "refreshProgress mPercent: " + scanStatusFragment.percent);
                }
                return Unit.INSTANCE;
            default:
                ScanStatusChangeEvent scanStatusChangeEvent = (ScanStatusChangeEvent) obj;
                String str2 = ScanStatusFragment.TAG;
                Logger2.print("ScanAgent:(StatusFragment) ScanStatusChangeEvent-".concat(EnumMappers.toStatusLabel(scanStatusChangeEvent.status)));
                int i4 = scanStatusChangeEvent.status;
                // Status 1 resets percent to 0 without a redraw. Status 2 or 3 forces 100 and
                // sends message 3, which stops the spinner and refreshes the view. Other statuses
                // leave percent unchanged.
                if (i4 == 1) {
                    scanStatusFragment.percent = 0;
                }
                if (i4 == 2 || i4 == 3) {
                    scanStatusFragment.percent = 100;
                    scanStatusFragment.uiHandler.sendEmptyMessage(3);
                }
                Logger2.log(ScanStatusFragment.TAG, "refreshUI mPercent: " + scanStatusFragment.percent);
                return Unit.INSTANCE;
        }
    }
}
