/*
 * Click listener whose mode is fixed by the constructor that built it. Type 1 comes from a welcome
 * dialog: it calls the given callback with the dialog or launches sign-in, and it always dismisses
 * the dialog afterwards. Type 0 serves the send-logs image grid. It opens an image picker when the
 * item has no path and the flag is set. Otherwise, in selection mode, it toggles the item's check
 * box and keeps the activity's selected-path set and count label in step with it.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.pelsavio.tmmssuite.service.PreferenceHelper;

import java.util.HashSet;

import common.CommonUtils;
import app.login.listeners.WelcomeActionCallback;
import app.util.AppUtils;

public final class OptionClickListener implements View.OnClickListener {
    public final int type;
    public final boolean flag;
    /**
     * These generic fields hold different types in each mode. For type 0, data is the image path,
     * target is the activity and extra is the check box. For type 1, data is the dialog, target is
     * the callback and extra is the context.
     */
    public final Object data;
    public final Object target;
    public final Object extra;

    public OptionClickListener(SendLogsActivity activity, String path, boolean z, CheckBox selectedMark) {
        this.type = 0;
        this.target = activity;
        this.data = path;
        this.flag = z;
        this.extra = selectedMark;
    }
    public OptionClickListener(boolean z, WelcomeActionCallback callback, AlertDialog dialog, Context context) {
        this.type = 1;
        this.flag = z;
        this.target = callback;
        this.data = dialog;
        this.extra = context;
    }

    @Override
    public final void onClick(View v) {
        boolean z = this.flag;
        Object obj = this.data;
        Object target = this.target;
        Object post = this.extra;
        // Only type 1 has a case; type 0 passes through the switch to the image handling below.
        switch (type) {
            case 1:
                WelcomeActionCallback callback;
                // A set flag with a null callback also falls to the sign-in branch.
                if (z && (callback = (WelcomeActionCallback) target) != null) {
                    callback.invoke((AlertDialog) obj);
                } else {
                    Context context = (Context) post;
                    CommonUtils.launchSignIn(127, 0, context, null, null, "sign_in", null,
                            PreferenceHelper.getInstance(context.getApplicationContext()).getCAIDByReferrer());
                }
                ((AlertDialog) obj).dismiss();
                return;
        }

        int i = SendLogsActivity.DEFAULT_VALUE;
        SendLogsActivity activity = (SendLogsActivity) target;
        String imagePath = (String) obj;
        if (TextUtils.isEmpty(imagePath) && z) {
            int i2 = AppUtils.pickRequest;
            try {
                // If the PICK intent cannot be started, a GET_CONTENT image request with scale and
                // crop extras is tried instead. Both requests use request code 1024.
                Intent localIntent1 = new Intent("android.intent.action.PICK", null);
                localIntent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(localIntent1, 1024);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent localIntent2 = new Intent("android.intent.action.GET_CONTENT");
                    localIntent2.putExtra("scale", true);
                    localIntent2.putExtra("crop", true);
                    localIntent2.setType("image/*");
                    activity.startActivityForResult(localIntent2, 1024);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            CheckBox checkBox;
            HashSet selectedPaths;
            // Outside selection mode, a tap on an item that has a path changes nothing.
            if (activity.selectionMode) {
                checkBox = (CheckBox) post;
                // The box is flipped first and the set is then updated from its new state; for
                // example, an unchecked item becomes checked and its path is added.
                checkBox.setChecked(!checkBox.isChecked());
                if (checkBox.isChecked()) {
                    selectedPaths = activity.selectedPaths;
                    selectedPaths.add(imagePath);
                } else {
                    selectedPaths = activity.selectedPaths;
                    // The contains check skips removing a path that was never added.
                    if (selectedPaths.contains(imagePath)) {
                        selectedPaths = activity.selectedPaths;
                        selectedPaths.remove(imagePath);
                    }
                }
                activity.selectedCountView.setText(activity.getString(2131887639, Integer.valueOf(activity.selectedPaths.size())));
            }
        }

    }
}
