/*
 * Opens EditDeviceNameActivity from LostDeviceProtectionFragment with request code 2, started
 * through the fragment so the result is delivered to the fragment's onActivityResult.
 */
package app.receiver;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.EditDeviceNameActivity;

public final class OpenDeviceNameClickListener implements View.OnClickListener {
    public final LostDeviceProtectionFragment fragment;

    public OpenDeviceNameClickListener(LostDeviceProtectionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LostDeviceProtectionFragment fragment = this.fragment;
        Intent intent = new Intent(fragment.getActivity(), EditDeviceNameActivity.class);
        fragment.startActivityForResult(intent, 2);
    }
}
