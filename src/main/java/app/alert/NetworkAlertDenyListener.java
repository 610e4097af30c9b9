/*
 * Click handler for the network alert's deny button: it sets result code 0, passes the alert's own
 * launch intent back as the result data, then finishes the alert so the caller receives that
 * result.
 */
package app.alert;

import android.view.View;

import com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Cloud;

public final class NetworkAlertDenyListener implements View.OnClickListener {
    public final NetworkAlert4Cloud alert;

    public NetworkAlertDenyListener(NetworkAlert4Cloud alert) {
        this.alert = alert;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NetworkAlert4Cloud networkAlert4Cloud = this.alert;
        networkAlert4Cloud.setResult(0, networkAlert4Cloud.getIntent());
        networkAlert4Cloud.finish();
    }
}
