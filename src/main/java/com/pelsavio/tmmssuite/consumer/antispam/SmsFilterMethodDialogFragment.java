/*
 * Shows a single-choice dialog between the blocked-senders list and the approved-senders list, and
 * stores the choice under KEY_TEXT_FILTER_METHOD. Through policyValues, row 0 maps to policy 3 and
 * row 1 to policy 2. TextBlockFragment.refreshState shows the whitelist label for 2 and the
 * blacklist label otherwise. A tap that changes the stored policy records a tracker event, saves
 * the policy and asks the host activity to refresh through the listener captured in onAttach.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.settings.AutoReplyManager;
import com.pelsavio.tmmssuite.core.sys.Logger;
import prefs.PrefStore;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

public class SmsFilterMethodDialogFragment extends DialogFragment {
    // mapping of list index and policy
    private static int[] policyValues = new int[] {
            3,
            2
    };
    
    private PrefStore settings;
    /**
     * Host activity, set in onAttach and called after a changed method is saved.
     */
    private TextBlockFragment.BlockSettingsListener callback;

    public SmsFilterMethodDialogFragment() {
        settings = AutoReplyManager.getInstance();
    }

    /**
     * An out-of-range index is logged and falls back to row 0, which is policy 3.
     */
    private int indexToPolicy(int index) {
        if (index < 0 || index >= policyValues.length) {
            Logger.error("unexpected index: " + index);
            index = 0;
        }

        return policyValues[index];
    }

    /**
     * Example: stored policy 0 is not in the table, so it is logged and row 0 is preselected.
     * Tapping that row then compares 0 with 3 and saves 3.
     */
    private int policyToIndex(int policy) {
        for (int i = 0; i < policyValues.length; i++) {
            if (policyValues[i] == policy) return i;
        }

        Logger.error("undefined policy: " + policy);
        return 0;
    }

    /**
     * Throws ClassCastException at attach time if the host lacks BlockSettingsListener, instead of
     * failing later at refreshView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the BlockSettingsListener so we can send events to the host
            callback = (TextBlockFragment.BlockSettingsListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement "
                    + TextBlockFragment.BlockSettingsListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.sms_filter_list);
        
        String[] itemList = new String[] {
                getString(R.string.sms_filter_list_blacklist),
                getString(R.string.sms_filter_list_whitelist)
        };

        // The preselected row reflects the stored policy at the moment the dialog is built.
        builder.setSingleChoiceItems(itemList, policyToIndex(settings.get(AutoReplyManager.KEY_TEXT_FILTER_METHOD)),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                int origPolicy = settings.get(AutoReplyManager.KEY_TEXT_FILTER_METHOD); // stored policy before change
                
                // policy of the chosen item
                int newPolicy = indexToPolicy(which);
                
                // Selecting the row that is already stored writes nothing and skips the refresh.
                if (origPolicy != newPolicy) {
                    String trackerDetail = "";
                    // Row 0 gets the blocked-senders event text, and every other row gets the
                    // approved-senders one.
                    switch (which) {
                        case 0:
                            trackerDetail = "FilteringMethod_ChangedTo_StopOnlyBlockedSenders";
                            break;
                        default:
                            trackerDetail = "FilteringMethod_ChangedTo_AllowOnlyApprovedSenders";
                    }
                    Tracker.sendEvent(getActivity(),
                            Tracker.CATEGORY_SETTING_CHANGE,
                            CallTextMainActivity.class.getSimpleName(),
                            trackerDetail, 1);

                    // set SMS filtering policy    
                    settings.set(AutoReplyManager.KEY_TEXT_FILTER_METHOD, newPolicy);

                    // update views
                    callback.refreshView();
                }
 
                // Dismisses on every tap, whether or not the policy changed.
                dialog.dismiss();
            }
        });
        // Cancel leaves the stored method unchanged.
        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

}
