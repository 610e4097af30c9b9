/*
 * Click handler on the first-scan alert that starts ThreatScannerMain with the alert as context,
 * then finishes the alert so it leaves the back stack.
 */
package app.scan.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;

public final class ThreatScanClickListener implements View.OnClickListener {
    public final FirstScanAlert alert;

    public ThreatScanClickListener(FirstScanAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.alert, ThreatScannerMain.class);
        this.alert.startActivity(intent);
        this.alert.finish();
    }
}
