/*
 * Handles the buttons of the billing alert screen according to the action given at construction.
 * Action 0 acts on the static alertType: types 1 to 4 open the system uninstall dialog for the
 * alert's package, 5 opens Wi-Fi settings and 6 opens the result screen, and each of these then
 * closes the alert. Other types do nothing. Action 1 sets alertType to 8 and closes the alert. Any
 * other action looks up the package's scan record and opens its detail screen.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelsavio.billingsecurity.ui.BillingAlertActivity;
import com.pelsavio.billingsecurity.ui.EvriVoResultActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;

import security.scan.ScanItem2;
import app.billing2.BillingAppHelper;

public final class BillingAlertClickListener implements View.OnClickListener {
    public final int action;
    public final BillingAlertActivity activity;

    public BillingAlertClickListener(BillingAlertActivity billingAlertActivity, int i) {
        this.action = i;
        this.activity = billingAlertActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BillingAlertActivity billingAlertActivity = this.activity;
        switch (this.action) {
            case 0:
                int i = BillingAlertActivity.alertType;
                int i2 = BillingAlertActivity.alertType;
                // Types 1 through 4 skip this block and reach the uninstall intent below. For
                // example, alertType 3 fails both inner checks' guard and lands on ACTION_DELETE.
                if (1 != i2 && 2 != i2 && 3 != i2 && 4 != i2) {
                    if (i2 == 5) {
                        billingAlertActivity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        billingAlertActivity.finish();
                        return;
                    } else if (i2 == 6) {
                        billingAlertActivity.startActivity(new Intent(billingAlertActivity, EvriVoResultActivity.class));
                        billingAlertActivity.finish();
                        return;
                    } else {
                        return;
                    }
                }
                // ACTION_DELETE with a package: URI asks the system to uninstall that package,
                // with confirmation from the user.
                billingAlertActivity.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + billingAlertActivity.packageName)));
                billingAlertActivity.finish();
                return;
            case 1:
                int i3 = BillingAlertActivity.alertType;
                // alertType is static, so the 8 written here outlives this activity instance and
                // is seen by every reader of the field.
                BillingAlertActivity.alertType = 8;
                billingAlertActivity.finish();
                return;
            default:
                int i4 = BillingAlertActivity.alertType;
                billingAlertActivity.getClass();
                ScanItem2 findAppByPackage = BillingAppHelper.getInstance().findAppByPackage(billingAlertActivity.packageName);
                // Without a scan record for the package, the click does nothing. Neither outcome
                // here calls finish(), so the alert stays open beneath the detail screen.
                if (findAppByPackage != null) {
                    Intent intent = new Intent(billingAlertActivity, ScanDetailActivity.class);
                    intent.putExtra("KEY_VIRUS_NAME", findAppByPackage.virusName);
                    intent.putExtra("KEY_PACKAGE_NAME", findAppByPackage.packageName);
                    intent.putExtra("KEY_APP_NAME", findAppByPackage.appName);
                    intent.putExtra("KEY_LEAK_BITS", findAppByPackage.leakBits);
                    intent.putExtra("KEY_BEHAVIOR_BITS", findAppByPackage.behaviorBits);
                    intent.putExtra("KEY_FILE_PATH", findAppByPackage.filePath);
                    intent.putExtra("KEY_TYPE", findAppByPackage.type);
                    intent.putExtra("KEY_VIRUS_TYPE", findAppByPackage.virusType);
                    intent.putExtra("KEY_FLAG", "From EvriVo Alert");
                    billingAlertActivity.startActivity(intent);
                    return;
                }
                return;
        }
    }
}
