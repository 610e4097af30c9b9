package app.dialog;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;

final public class OpenPhotoListener implements View.OnClickListener {
    final public LdpSettingsPage fragment;

    public OpenPhotoListener(LdpSettingsPage ldpSettingsPage) {
        fragment = ldpSettingsPage;
    }

    /**
     * Opens the photo list; getActivity() is null when the fragment is detached, so a late click
     * would throw here.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        LdpSettingsPage ldpSettingsPage;
        Intent intent;
        ldpSettingsPage = fragment;
        intent = new Intent(ldpSettingsPage.getActivity(), PhotoActivity.class);
        ldpSettingsPage.getActivity().startActivity(intent);
    }
}
