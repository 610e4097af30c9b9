/*
 * Handles clicks in the account base-info page's dialogs, and the mode given at construction picks
 * the action. Mode 0 dismisses the dialog and returns to the main entry. Mode 1 stores the chosen
 * list position as the page's region index. Any other mode refreshes the region text.
 */
package app.account.listeners;

import android.content.DialogInterface;

import com.pelsavio.tmmssuite.R;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;

public final class AccountInfoDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final CreateAccountBaseInfoPageActivity activity;

    public AccountInfoDialogClickListener(CreateAccountBaseInfoPageActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        CreateAccountBaseInfoPageActivity activity = this.activity;
        switch (this.mode) {
            case 0: {

                dialogInterface.dismiss();
                String tag = CreateAccountBaseInfoPageActivity.LOG_TAG;
                activity.goToMainEntry();

                return;
            }
            case 1: {

                // Looks up the selected entries; only the chosen index is kept
                String regionId = activity.getResources().getStringArray(R.array.region_id_code_entries)[which];
                String regionName = activity.getResources().getStringArray(R.array.region_name_entries)[which];
                // Only the index is stored, so which=2 sets regionIndex to 2. An index past the
                // end of either array throws before this assignment runs.
                activity.regionIndex = which;

                return;
            }
            default: {

                String tag = CreateAccountBaseInfoPageActivity.LOG_TAG;
                activity.updateRegionText();

                return;
            }
        }
    }
}
