/*
 * Click listener that opens the EditLockMessage screen from the activity hosting the given
 * LostDeviceProtectionFragment.
 */
package app.receiver;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.EditLockMessage;

public final class EditLockMessageClickListener implements View.OnClickListener {
    public final LostDeviceProtectionFragment fragment;

    public EditLockMessageClickListener(LostDeviceProtectionFragment lostDeviceProtectionFragment) {
        this.fragment = lostDeviceProtectionFragment;
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = this.fragment;
        // The fragment must be attached when clicked, because both the Intent's context and the
        // launching activity come from getActivity().
        Intent intent = new Intent(fragment.getActivity(), EditLockMessage.class);
        fragment.getActivity().startActivity(intent);
    }
}
