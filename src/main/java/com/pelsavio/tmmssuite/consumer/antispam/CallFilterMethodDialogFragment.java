/*
 * Lets the user pick the call filtering method from a single-choice list, mapping each list
 * position to a stored policy code through a fixed table. The stored code is turned back into the
 * preselected position. A new pick writes the filter method and the matching allow-null flag, then
 * tells the host activity to refresh and records a tracking event. Picking the current entry only
 * closes the dialog. The host activity has to implement CallBlockFragment.RefreshListener;
 * onAttach enforces this before the dialog is built.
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

public class CallFilterMethodDialogFragment extends DialogFragment {
    private CallBlockFragment.RefreshListener listener;
    private PrefStore settings = AutoReplyManager.getInstance();
    /**
     * Position i in the dialog list stores policies[i]. Example: the second entry, the whitelist,
     * stores 2. The order has to match the string array passed to setSingleChoiceItems.
     */
    private static int[] policies = {
        3,
        2,
        5,
    };
    
    private int policyForIndex(int which) {
        // An out-of-range position is logged and treated as position 0, which yields policy 3.
        if (which < 0 || which >= policies.length) {
            Logger.warn("unexpected index: " + which);
            which = 0;
        }
        return policies[which];
    }
    
    private int indexForPolicy(int policy) {
        for (int i = 0; i < policies.length; ++i) {
            if (policies[i] == policy)
                return i;
        }
        // A stored code missing from the table, for example 0, preselects the first entry.
        Logger.warn("unexpected policy: " + policy);
        return 0;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CallBlockFragment.RefreshListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement interface " + CallBlockFragment.RefreshListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.call_filter_list);
        // The three labels follow the policies table order. The preselected item comes from
        // indexForPolicy applied to the stored filter method.
        builder.setSingleChoiceItems(new String[]{
                getString(R.string.call_filter_list_blacklist),
                getString(R.string.call_filter_list_whitelist),
                getString(R.string.allow_null_number),}
                , indexForPolicy(settings.get(AutoReplyManager.KEY_FILTER_METHOD)), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int oriPolicy = settings.get(AutoReplyManager.KEY_FILTER_METHOD);
                    int newPolicy = policyForIndex(which);
                    // Settings, refresh and tracking happen only when the pick differs from the
                    // stored code. Either way, the dialog is dismissed.
                    if (oriPolicy != newPolicy) {
                        String event;
                        // The event name is chosen from the list position. The default branch
                        // covers position 2, policy 5.
                        switch(which) {
                        case 0:
                            event = "FilteringMethod_ChangedTo_StopOnlyBlockedCallers";
                            break;
                        case 1:
                            event = "FilteringMethod_ChangedTo_AllowOnlyApprovedCallers";
                            break;
                        default:
                            event = "FilteringMethod_ChangedTo_AllowApprovedCallersAndAnoymousCallers";
                            break;
                        }
                        settings.set(AutoReplyManager.KEY_FILTER_METHOD, newPolicy);
                        
                        // The allow-null flag is kept in step with the policy. It is true only for
                        // policy 5 and reset to false for 3 and 2.
                        if(newPolicy == 5) {
                            settings.set(AutoReplyManager.KEY_ALLOW_NULL, true);
                        } else {
                            settings.set(AutoReplyManager.KEY_ALLOW_NULL, false);
                        }

                        // The host activity forwards this to CallTextSettingFragment, which
                        // repaints the call block page with the new description.
                        listener.refresh();
                        Tracker.track(getActivity(), Tracker.CATEGORY_SETTING, CallTextMainActivity.class.getSimpleName(), event, 1);
                    }
                    
                    dialog.dismiss();
                }
            }
        );
        // Cancel closes the dialog without touching any setting.
        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
               }
           }
       );
       return builder.create();
   }
}
