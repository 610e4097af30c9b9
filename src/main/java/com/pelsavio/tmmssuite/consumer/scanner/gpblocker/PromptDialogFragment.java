/*
 * Three-button prompt. Yes starts StartVpnActivity, not now does nothing more, and the third
 * button turns off GP_BLOCKER_PROMPT_ENABLED. Whichever button is pressed,
 * GP_BLOCKER_PROMPT_PENDING is cleared afterwards.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.ConsumerSettings;
import com.pelsavio.tmmssuite.consumer.scanner.ScannerSettings;

public class PromptDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {

    private void startVpn() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, StartVpnActivity.class);
        activity.startActivity(intent);
    }

    private void clearPromptFlag() {
        ScannerSettings.getInstance().set(ScannerSettings.GP_BLOCKER_PROMPT_ENABLED, false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                startVpn();
                break;
            case AlertDialog.BUTTON_NEUTRAL:
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                clearPromptFlag();
                break;
        }
        // This runs after the switch for every button, including the neutral one, so the pending
        // flag is cleared even when no other setting changes.
        ConsumerSettings.getInstance().set(ConsumerSettings.GP_BLOCKER_PROMPT_PENDING, false);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with a null parent because AlertDialog supplies its own container,
        // so the root's layout parameters are not applied. The SuppressLint annotation silences
        // the lint warning about this.
        builder.setIcon(R.drawable.ic_launch)
                .setTitle(R.string.gp_blocker_setting_primary)
                .setView(inflater.inflate(R.layout.frag_gp_blocker_prompt, null))
                .setPositiveButton(R.string.gp_blocker_prompt_btn_yes, this)
                .setNeutralButton(R.string.gp_blocker_prompt_btn_not_now, this)
                .setNegativeButton(R.string.gp_blocker_prompt_btn_not_ask_again, this);

        return builder.create();
    }
}
