/*
 * Shows a single-choice dialog for what to do with a blocked text message and stores the choice
 * under KEY_TEXT_BLOCK_ACTION. The stored policy picks the preselected row through policyToIndex.
 * A tap maps the row back through indexToPolicy. Only when the policy changes does it record a
 * tracker event, save the policy and ask the host activity to refresh through the
 * BlockSettingsListener captured in onAttach. The dialog closes after any tap.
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

public class SmsBlockActionDialogFragment extends DialogFragment {
    // mapping of list index and policy
    private static int[] policyValues = new int[] {
            0,
            1,
            2
    };
    
    private PrefStore settings;
    /**
     * Host activity, set in onAttach. The click handler calls refreshView on it after saving a
     * change.
     */
    private TextBlockFragment.BlockSettingsListener callback;

    public SmsBlockActionDialogFragment() {
        settings = AutoReplyManager.getInstance();
    }

    /**
     * An index outside 0..2 is logged and treated as 0, so it maps to policy 0.
     */
    private int indexToPolicy(int index) {
        if (index < 0 || index >= policyValues.length) {
            Logger.error("unexpected index: " + index);
            index = 0;
        }

        return policyValues[index];
    }

    /**
     * A stored policy missing from the table is logged, and the first row is preselected rather
     * than none.
     */
    private int policyToIndex(int policy) {
        for (int i = 0; i < policyValues.length; i++) {
            if (policyValues[i] == policy) return i;
        }

        Logger.error("unexpected policy: " + policy);
        return 0;
    }

    /**
     * Fails at attach time with ClassCastException when the host does not implement
     * BlockSettingsListener, so the dialog cannot run against a host it cannot refresh.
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
            throw new ClassCastException(activity.toString()
                    + " must implement interface "
                    + TextBlockFragment.BlockSettingsListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.action);
        
        final String[] actionArray = new String[] {
                getString(R.string.decline_sms),
                getString(R.string.decline_sms_no_log),
                getString(R.string.decline_sms_and_reply)
        };

        builder.setSingleChoiceItems(actionArray, policyToIndex(settings.get(AutoReplyManager.KEY_TEXT_BLOCK_ACTION)),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                int origPolicy = settings.get(AutoReplyManager.KEY_TEXT_BLOCK_ACTION); // stored policy before change
                
                // policy of the chosen item
                int newPolicy = indexToPolicy(which);
                
                // Tapping the row that is already stored only dismisses the dialog: no event, no
                // write and no refresh.
                if (origPolicy != newPolicy) {
                    String trackerDetail = "";
                    // The event text is picked from the row index, not the policy value. Index 2
                    // and any other value fall to the reply case.
                    switch (which) {
                        case 0:
                            trackerDetail = "Action_ChangedTo_BlockMessage";
                            break;
                        case 1:
                            trackerDetail = "Action_ChangedTo_BlockAndDeleteMessage";
                            break;
                        default:
                            trackerDetail = "Action_ChangedTo_BlockMessageAndReply";
                    }
                    Tracker.sendEvent(getActivity(),
                            Tracker.CATEGORY_SETTING_CHANGE,
                            CallTextMainActivity.class.getSimpleName(),
                            trackerDetail, 1);

                    // Policy 2 is the value TextBlockFragment.refreshState checks before showing
                    // the auto-reply row.
                    settings.set(AutoReplyManager.KEY_TEXT_BLOCK_ACTION, newPolicy);
                    callback.refreshView();
                }
 
                dialog.dismiss();
            }
        });
        // Cancel closes without touching the store.
        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

}
