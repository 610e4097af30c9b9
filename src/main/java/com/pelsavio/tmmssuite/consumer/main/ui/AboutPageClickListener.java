/*
 * Handles clicks on the about page, with one listener per control and its kind field choosing the
 * action. Kinds 0 to 2 open a detail page through a VIEW intent, using a URL that SecurityHelper
 * builds from a section and a topic. Kind 3 opens the third-party license screen. Kind 4 counts
 * taps in the activity's clickCount and, on the tenth, shows a password dialog wired to
 * AboutPageShowListener and AboutPageKeyListener. Any other kind counts rapid taps and then opens
 * the permissions screen.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;

import app.debugtools.DialogClickListener;
import app.dialog2.DialogBuilder;
import app.guard.SecurityHelper;
import app.receiver.DialogDismissListener;

public final class AboutPageClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick: values 0 to 4 have their own cases, and every other value
     * takes the default case.
     */
    public final int kind;
    public final AboutPageActivity activity;

    public AboutPageClickListener(AboutPageActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AboutPageActivity aboutActivity = this.activity;
                String tag = AboutPageActivity.TAG;
                aboutActivity.getClass();
                Intent intent = new Intent("android.intent.action.VIEW");
                // The two strings choose the page: GDPR with LGLDataCollect here, while kinds 1
                // and 2 pass Full with EULA and Full with LGLPriv.
                intent.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(aboutActivity, "GDPR", "LGLDataCollect")));
                try {
                    aboutActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 1: {
                AboutPageActivity aboutActivity = this.activity;
                String tag = AboutPageActivity.TAG;
                aboutActivity.getClass();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(aboutActivity, "Full", "EULA")));
                try {
                    aboutActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 2: {
                AboutPageActivity aboutActivity = this.activity;
                String tag = AboutPageActivity.TAG;
                aboutActivity.getClass();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(aboutActivity, "Full", "LGLPriv")));
                try {
                    aboutActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 3: {
                AboutPageActivity aboutActivity = this.activity;
                String tag = AboutPageActivity.TAG;
                aboutActivity.getClass();
                Intent intent = new Intent(aboutActivity, ThirdPartyLicenseActivity.class);
                intent.addCategory(aboutActivity.getPackageName());
                aboutActivity.startActivity(intent);
                return;
            }
            case 4: {
                AboutPageActivity aboutActivity = this.activity;
                // clickCount lives on the activity, so taps add up across clicks for as long as
                // that activity instance exists. For example, taps 1 to 9 only raise the count,
                // and the tenth resets it to 0 and builds the dialog.
                int count = aboutActivity.clickCount + 1;
                aboutActivity.clickCount = count;
                if (count >= 10) {
                    aboutActivity.clickCount = 0;
                    View dialogView = LayoutInflater.from(aboutActivity).inflate(2131558580, null);
                    EditText editText = (EditText) dialogView.findViewById(R.id.edittext_dialog_psw);
                    DialogBuilder dialogBuilder = new DialogBuilder(aboutActivity);
                    dialogBuilder.setTitle(2131886697);
                    dialogBuilder.customView = dialogView;
                    dialogBuilder.cancelable = false;
                    dialogBuilder.setPositiveButton(2131886631, new DialogDismissListener(17));
                    // The negative button's listener receives the activity and the password field.
                    dialogBuilder.setNegativeButton(2131887572, new DialogClickListener(aboutActivity, editText, 2));
                    Dialog dialog = dialogBuilder.create();
                    // The show listener focuses the password field, and the key listener sends
                    // Enter to handlePasswordInput, so the password can be submitted from the
                    // keyboard.
                    dialog.setOnShowListener(new AboutPageShowListener(aboutActivity, editText));
                    dialog.setOnKeyListener(new AboutPageKeyListener(aboutActivity, editText));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return;
                }
                return;
            }
            default: {
                AboutPageActivity aboutActivity = this.activity;
                String tag = AboutPageActivity.TAG;
                aboutActivity.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                // Two clicks count as rapid when they are less than 500 ms apart.
                if (currentTimeMillis - aboutActivity.lastClickTime < 500) {
                    int count = aboutActivity.secondClickCount + 1;
                    aboutActivity.secondClickCount = count;
                    // Example: if the last click was long ago, clicks at 0, 300, 600, 900 and 1200
                    // ms reset the count and then raise it to 1, 2, 3 and 4. The fifth click
                    // therefore opens AllowPermissionsActivity and resets the count.
                    if (count >= 4) {
                        aboutActivity.secondClickCount = 0;
                        Intent intent = new Intent(aboutActivity, AllowPermissionsActivity.class);
                        // The is_source extra tells the permissions screen that it was opened as
                        // from_grant_all.
                        intent.putExtra("is_source", "from_grant_all");
                        aboutActivity.startActivity(intent);
                    }
                } else {
                    // A slow click restarts the sequence from zero.
                    aboutActivity.secondClickCount = 0;
                }
                // Updated on every click, fast or slow, so each interval is measured from the
                // click just before it.
                aboutActivity.lastClickTime = currentTimeMillis;
                return;
            }
        }
    }
}
