/*
 * Shows a single-choice dialog for what happens to a blocked call and saves the choice as a policy
 * value in the auto-reply settings. List indexes and stored policies are translated through
 * POLICY_VALUES in both directions, so the current policy is preselected. A changed choice is
 * saved, the host is told to refresh, and a tracking event is sent. The host activity must
 * implement CallBlockFragment.RefreshListener, which onAttach checks.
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

public class CallBlockActionDialogFragment extends DialogFragment {

	private PrefStore settings = AutoReplyManager.getSettings();
	private CallBlockFragment.RefreshListener listener;
	
	// action policy stored for each choice: hang up, sound off, hang up and reply
	private static int[] POLICY_VALUES = {
		0,
		2,
		1
	};
	
	/**
	 * Maps a list index to its stored policy, for example index 1 to policy 2. An out-of-range
	 * index is logged and treated as index 0.
	 */
	private int toPolicy(int index) {
		if (index < 0 || index >= POLICY_VALUES.length) {
			Logger.error("unexpected index: " + index);
			index = 0;
		}
		return POLICY_VALUES[index];
	}
	
	/**
	 * Inverse of toPolicy: policy 2 gives index 1. An unknown stored policy is logged and
	 * preselects the first item.
	 */
	private int toIndex(int policy) {
		for (int i = 0; i < POLICY_VALUES.length; i++) {
			if (policy == POLICY_VALUES[i])
				return i;
		}
		Logger.error("undefined policy: " + policy);
		return 0;
	}
	
	public CallBlockActionDialogFragment() {
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows with a message naming the required interface, so a wrong host fails at attach
        // time rather than on the first choice.
        try {
            listener = (CallBlockFragment.RefreshListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement interface " + CallBlockFragment.RefreshListener.class.getName());
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());

		builder.setTitle(R.string.action);
		builder.setSingleChoiceItems(new String[] { getString(R.string.hang_up_call),
				getString(R.string.sound_off),
				getString(R.string.hang_up_call_and_sms) },
				toIndex(settings.get(AutoReplyManager.actionPolicyKey)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int currentPolicy = settings.get(AutoReplyManager.actionPolicyKey);

						// Picking the already active choice skips saving, refresh and tracking,
						// and only dismisses the dialog.
						if (toPolicy(which) != currentPolicy)
						{
							String action;
							switch (which) {
							case 0:
								action = "Action_ChangedTo_RejectCall";
								break;
							case 1:
								action = "Action_ChangedTo_SilenceDevice";
								break;
								// Any unexpected index shares the label for index 2.
								default:
							case 2:
								action = "Action_ChangedTo_RejectCallAndSendReply";
								break;
							}

							settings.set(AutoReplyManager.actionPolicyKey,
									toPolicy(which));
							listener.refresh();
							Tracker.trackEvent(getActivity(),
									Tracker.category,
									CallTextMainActivity.class.getSimpleName(),
									action,
									1);
						}
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.cancel_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		return builder.create();
	};


}
