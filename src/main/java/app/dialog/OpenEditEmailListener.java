package app.dialog;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.EditEmailAddressActivity;

final public class OpenEditEmailListener implements View.OnClickListener {
    final public LdpSettingsPage fragment;

    public OpenEditEmailListener(LdpSettingsPage ldpSettingsPage) {
        fragment = ldpSettingsPage;
    }

    /**
     * Opens the email editor; getActivity() is null when the fragment is detached, so a late click
     * would throw here.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        LdpSettingsPage ldpSettingsPage;
        Intent intent;
        ldpSettingsPage = fragment;
        intent = new Intent(ldpSettingsPage.getActivity(), EditEmailAddressActivity.class);
        ldpSettingsPage.getActivity().startActivity(intent);
    }
}
