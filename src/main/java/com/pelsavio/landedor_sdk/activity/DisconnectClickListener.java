/*
 * Shows a confirmation dialog for the chat screen's disconnect button and acts on the user's
 * choice. onClick reads LandeDorManager's remote state to pick the dialog title and gives both
 * buttons the same dispatcher with this dialog. onDialogButtonClick closes the dialog, and for the
 * sure button only, ends whatever is running at that moment.
 */
package com.pelsavio.landedor_sdk.activity;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.databinding.DisconnectConfirmViewBinding;
import com.pelsavio.landedor_sdk.event.evRemoteStateChanged;
import com.pelsavio.landedor_sdk.event.evTerminateSessionByUser;
import com.pelsavio.landedor_sdk.manager.LandeDorManager;
import com.pelsavio.landedor_sdk.util.ScreenShotUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The chat screen's disconnect button. It asks for confirmation; confirming ends the remote
 * assistance while it runs, and the chat session otherwise.
 */
public final class DisconnectClickListener implements View.OnClickListener {
    public final ChatMainActivity activity;
    public final TextView button;

    public DisconnectClickListener(ChatMainActivity activity, TextView button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        DisconnectConfirmViewBinding binding =
                DisconnectConfirmViewBinding.inflate(LayoutInflater.from(activity));
        // This is read when the dialog opens, only to choose the title; the action is decided
        // again at confirm time.
        boolean remote = LandeDorManager.getInstance().getRemoteConnected();
        binding.dialogTitle.setText(remote ? R.string.session_disconnect : R.string.end_chat);
        binding.dialogContent.setText(R.string.disconnect_confirm_detail);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(binding.getRoot()).create();
        binding.disconnectDialogSure.setOnClickListener(new DispatchingClickListener(dialog, 0));
        binding.disconnectDialogCancel.setOnClickListener(new DispatchingClickListener(dialog, 0));
        dialog.show();
    }

    /** The sure button ends remote assistance or the session; both buttons close the dialog. */
    static void onDialogButtonClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        // Cancel, or any view other than the sure button, only closes the dialog.
        if (v.getId() != R.id.disconnect_dialog_sure) {
            return;
        }
        // The state is checked again here, so if remote assistance ended while the dialog was
        // open, confirming ends the chat session instead.
        if (LandeDorManager.getInstance().getRemoteConnected()) {
            // Screen capture is torn down before evRemoteStateChanged is posted, so subscribers
            // receive the disconnect only after both close calls have returned.
            ScreenShotUtil.getInstance().closeVirtualDisplay();
            ScreenShotUtil.getInstance().closeDownMediaProjection();
            EventBus.getDefault().post(new evRemoteStateChanged().setConnected(false));
        } else {
            EventBus.getDefault().post(new evTerminateSessionByUser());
        }
    }
}
