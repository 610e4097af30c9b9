/*
 * Clickable text span in the Wi-Fi status fragment that opens TrustWifiActivity and draws itself
 * as an underlined link in a custom color.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.TrustWifiActivity;

public final class TrustWifiSpan extends ClickableSpan {
    public final WifiStatusFragment fragment;

    public TrustWifiSpan(WifiStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        WifiStatusFragment f = fragment;
        Intent intent = new Intent(f.activity, TrustWifiActivity.class);
        f.startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(fragment.getResources().getColor(R.color.wifi_protection_title_color));
        ds.setUnderlineText(true);
    }
}
