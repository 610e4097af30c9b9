package com.pelsavio.landedor_sdk.activity;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.pelsavio.landedor_sdk.databinding.FakedoorDialogViewBinding;

/** The audio choice of the add panel: audio messages are not offered, so it says so in a dialog. */
public final class AudioClickListener implements View.OnClickListener {
    public final ChatMainActivity activity;

    public AudioClickListener(ChatMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FakedoorDialogViewBinding binding = FakedoorDialogViewBinding.inflate(LayoutInflater.from(activity));
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(binding.getRoot()).create();
        binding.btnClose.setOnClickListener(new DispatchingClickListener(dialog, 1));
        dialog.show();
    }

    static void onDialogButtonClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
}
