/*
 * Toggles the credential list between two modes from a single label. The label's current text
 * decides which mode is active, then the adapter's checkMode is switched and the list redrawn.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.log.AppGlobals;

public final class EditToggleListener implements View.OnClickListener {
    public final SsoLoginActivity activity;
    public final TextView editLabel;

    public EditToggleListener(SsoLoginActivity activity, TextView editLabel) {
        this.activity = activity;
        this.editLabel = editLabel;
    }

    public void onClick(View v) {
        TextView label = editLabel;
        String text = label.getText().toString();
        boolean isEmpty = TextUtils.isEmpty(text);
        SsoLoginActivity act = activity;
        // The label is compared with the localized edit string. Only that exact text enters edit
        // mode (checkMode 2, label becomes cancel); empty or any other text falls back to
        // checkMode 1.
        if (isEmpty || !text.equals(act.getResources().getString(R.string.edit))) {
            // Switch back to "edit" mode
            label.setText(R.string.edit);
            CredentialAdapter adapter = act.accountAdapter;
            adapter.checkMode = 1;
            adapter.notifyDataSetChanged();
        } else {
            // Enter edit mode
            FireBaseTracker.getInstance(AppGlobals.appContext).trackSSOPageEdit();
            label.setText(R.string.cancel);
            CredentialAdapter adapter = act.accountAdapter;
            adapter.checkMode = 2;
            adapter.notifyDataSetChanged();
        }
    }
}
