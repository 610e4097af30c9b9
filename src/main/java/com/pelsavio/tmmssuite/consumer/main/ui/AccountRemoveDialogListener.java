/*
 * Confirms removal of a saved account shown in SsoLoginActivity. The entry is dropped from the
 * activity's list and the adapter is refreshed. When the list becomes empty, a login is started
 * and the activity finishes. Afterwards, either a network delete of the credential is requested or
 * the record name is added to the persisted removed-records list.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.ArrayList;

import common.CommonUtils;
import app.crash2.SsoRemovedRecords;

public final class AccountRemoveDialogListener implements DialogInterface.OnClickListener {
    public final SsoLoginActivity activity;
    public final int position;
    public final boolean removeLocally;
    public final String credentialKey;
    public final String recordName;

    public AccountRemoveDialogListener(SsoLoginActivity ssoLoginActivity, int i, boolean z, String str, String str2) {
        this.activity = ssoLoginActivity;
        this.position = i;
        this.removeLocally = z;
        this.credentialKey = str;
        this.recordName = str2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SsoLoginActivity ssoLoginActivity = this.activity;
        ArrayList arrayList = ssoLoginActivity.accountList;
        // position is an int, so this resolves to ArrayList.remove(int) and removes by index; an
        // index outside the list throws IndexOutOfBoundsException before any later step runs.
        arrayList.remove(this.position);
        if (arrayList.size() > 0) {
            ssoLoginActivity.accountAdapter.notifyDataSetChanged();
        } else {
            ssoLoginActivity.accountAdapter.notifyDataSetChanged();
            CommonUtils.startLoginWithIntent(ssoLoginActivity, 105, null);
            ssoLoginActivity.telemetryPending = false;
            ssoLoginActivity.finish();
        }
        // The branch below runs even when finish() was just called above, so the credential or
        // record cleanup happens in both cases.
        boolean z = this.removeLocally;
        String str = this.recordName;
        if (!z) {
            NetworkJobManager.getInstance(ssoLoginActivity).startDeleteAccountCredentials(this.credentialKey);
            return;
        }
        // A null or empty name adds nothing; otherwise the whole list is serialised again with
        // Gson and written under "records".
        if (str != null && str.length() != 0) {
            ArrayList removedRecords = SsoRemovedRecords.INSTANCE.getRemovedRecords();
            removedRecords.add(str);
            SsoRemovedRecords.INSTANCE.getStore().encode("records", new Gson().toJson(removedRecords));
        }
    }
}
