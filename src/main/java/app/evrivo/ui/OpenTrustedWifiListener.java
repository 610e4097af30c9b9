/*
 * Opens the trusted Wi-Fi list from the fragment's Wi-Fi row. Unlike the approved-list listener it
 * takes the fragment's context, and it starts the screen through the fragment.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity;

public final class OpenTrustedWifiListener implements View.OnClickListener {
    public final EvriVoFragment fragment;

    public OpenTrustedWifiListener(EvriVoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        EvriVoFragment fragment = this.fragment;
        intent.setClass(fragment.getContext(), WtpTrustedWifiActivity.class);
        fragment.startActivity(intent);
    }
}
