/*
 * Handles the Wi-Fi status fragment's clicks, selected by the action code fixed at construction.
 * Depending on the code, it opens the security items or trusted Wi-Fi screens, hides the connected
 * layout, shows a dialog about the current network, or opens the system Wi-Fi or data roaming
 * settings. Each screen launch catches any exception from startActivity and prints its stack
 * trace, so a failed launch doesn't crash the click.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import app.dialog.DialogClickListener;
import app.dialog2.DialogBuilder;
import com.pelsavio.tmmssuite.consumer.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiSecurityItemsActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity;

public final class WifiSecurityClickListener implements View.OnClickListener {
    public final WifiStatusFragment fragment;

    public WifiSecurityClickListener(WifiStatusFragment f, int action) {
        this.action = action;
        this.fragment = f;
    }

    public final int action;

    @Override
    public final void onClick(View view) {
        WifiStatusFragment f = this.fragment;
        // Codes 0 and 1 both open WifiSecurityItemsActivity; 2 opens the trusted Wi-Fi list.
        switch (action) {
            case 0:
                String tag = WifiStatusFragment.TAG;
                try {
                    Intent intent = new Intent(f.activity, WifiSecurityItemsActivity.class);
                    f.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                String infoTag = WifiStatusFragment.TAG;
                try {
                    Intent intent = new Intent(f.activity, WifiSecurityItemsActivity.class);
                    f.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                String intTag = WifiStatusFragment.TAG;
                try {
                    Intent intent = new Intent(f.activity, WtpTrustedWifiActivity.class);
                    f.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Code 3 only hides the connected layout and stores nothing.
                f.connectedLayout.setVisibility(View.GONE);
                break;
            case 4:
                String dialogTag = WifiStatusFragment.TAG;
                // The network name from f.ssid fills the format specifier of the dialog message.
                // The negative button uses DialogClickListener code 14, and the positive one an
                // AppManagerFragment built with 1.
                String message = String.format(f.getResources().getString(R.string.wifi_protection_dialog_message), f.ssid);
                DialogBuilder builder = new DialogBuilder(f.activity);
                builder.message = message;

                builder.setNegativeButton(
                        R.string.wifi_protection_dialog_not_ask,
                        new DialogClickListener(f, 14)
                );
                builder.setPositiveButton(
                        R.string.button_ok_caps,
                        new AppManagerFragment(1)
                );

                builder.create().show();
                break;
            case 5:
                String wifiTag = WifiStatusFragment.TAG;
                f.getClass();
                try {
                    // Settings screens are system actions. On a device without a matching
                    // activity, startActivity throws ActivityNotFoundException, which the catch
                    // absorbs.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    f.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Any code above 5, or a negative one, opens the data roaming settings.
            default:
                String roamingTag = WifiStatusFragment.TAG;
                f.getClass();
                try {
                    Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    f.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
