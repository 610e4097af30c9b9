/*
 * Shows the call-blocking and text-blocking switches, stores each switch position as 1 or 0 in the
 * auto-reply preference store, and reports each change to the host activity and to Tracker. The
 * host must implement StatusChangeListener, which onAttach captures before any switch callback can
 * run. Views are looked up through the activity in onActivityCreated, so onStart and onResume,
 * which run later in the fragment lifecycle, can rely on them. Each resume re-checks the
 * CALL_PHONE permission: without it the call switch is shown off and either a one-time permission
 * request or a tappable alert bar appears.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.settings.AutoReplyManager;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import prefs.PrefStore;
import com.pelsavio.tmmssuite.feature.FeatureSettings;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class CallTextStatusFragment extends AntiSpamBaseFragment {
    private RelativeLayout permissionAlertBar;
    private Switcher callSwitcher;
    private Switcher textSwitcher;
    /**
     * Shared auto-reply store; both switches read and write their block flags here as Integer 1 or
     * 0.
     */
    private PrefStore settings = AutoReplyManager.getInstance();
    private RelativeLayout textStatusLayout;
    private StatusChangeListener statusListener;

    /** Implemented by the host activity to react to block switch changes. */
    public interface StatusChangeListener {
        void onCallBlockStatusChanged();

        void onTextBlockStatusChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callSwitcher = (Switcher) getActivity().findViewById(R.id.call_switcher);
        textSwitcher = (Switcher) getActivity().findViewById(R.id.text_switcher);
        textStatusLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_text_status);
        callSwitcher.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                // Turning blocking on without CALL_PHONE opens the permission tutorial, but the
                // flag below is still saved as 1.
                if (isChecked && !PermissionUtil.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                    PermissionTutorialActivity.showPermissionTutorial(getActivity(), 1);
                }

                settings.set(AutoReplyManager.CALL_BLOCK_KEY, Integer.valueOf(isChecked ? 1 : 0));
                statusListener.onCallBlockStatusChanged();
                Tracker.sendEvent(getActivity(), Tracker.EVENT_CATEGORY, getActivity().getClass()
                        .getSimpleName(), isChecked ? "CallBlocking_ChangedTo_Enabled"
                        : "CallBlocking_ChangedTo_Disabled", 1);
            }
        });
        // When text blocking is unsupported no listener is attached and the whole text row is
        // removed from the layout with GONE.
        if (FeatureSettings.isTextBlockSupported()) {
            textSwitcher.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View view, boolean isChecked) {
                    settings.set(AutoReplyManager.TEXT_BLOCK_KEY, Integer.valueOf(isChecked ? 1 : 0));
                    statusListener.onTextBlockStatusChanged();
                    Tracker.sendEvent(getActivity(), Tracker.EVENT_CATEGORY, getActivity().getClass()
                            .getSimpleName(), isChecked ? "TextBlocking_ChangedTo_Enabled"
                            : "TextBlocking_ChangedTo_Disabled", 1);
                }
            });
        } else {
            textStatusLayout.setVisibility(View.GONE);
        }

        permissionAlertBar = (RelativeLayout) getActivity().findViewById(R.id.perm_alert_bar);
        // Hidden until onResume finds the permission missing after it was already requested once.
        permissionAlertBar.setVisibility(View.GONE);
        permissionAlertBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionTutorialActivity.showPermissionTutorial(getActivity(), 1);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message if the host activity does not implement
            // StatusChangeListener, since the switch listeners and onResume call it
            // unconditionally.
            statusListener = (StatusChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement interface "
                    + StatusChangeListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calltext_status_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
            // The first resume without permission asks the system and records that it asked; later
            // resumes show the alert bar instead of asking again. In both cases the call switch is
            // shown off whatever the stored flag says.
            if (AppSettings.isPermissionRequested(Manifest.permission.CALL_PHONE)) {
                showPermissionAlert();
            } else {
                PermissionUtil.requestPermissions(getActivity(), new String[] { Manifest.permission.CALL_PHONE },
                        2);
                AppSettings.setPermissionRequested(Manifest.permission.CALL_PHONE);
            }
            callSwitcher.setChecked(false);
        } else {
            permissionAlertBar.setVisibility(View.GONE);
            callSwitcher.setChecked(settings.get(AutoReplyManager.CALL_BLOCK_KEY).intValue() == 1);
        }
        // Called on every resume so the host can refresh from the current call-block state.
        statusListener.onCallBlockStatusChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs both switches to the stored flags; any stored value other than 1 shows as off.
        // onResume runs after this and may turn the call switch off again.
        callSwitcher.setChecked(settings.get(AutoReplyManager.CALL_BLOCK_KEY).intValue() == 1);
        textSwitcher.setChecked(settings.get(AutoReplyManager.TEXT_BLOCK_KEY).intValue() == 1);
    }

    /**
     * Fills the alert bar's message and makes it visible and clickable; its click listener from
     * onActivityCreated reopens the permission tutorial.
     */
    private void showPermissionAlert() {
        TextView alertText = (TextView) permissionAlertBar.findViewById(R.id.alert_msg);
        alertText.setText(R.string.callblock_phone_permission_des);
        permissionAlertBar.setVisibility(View.VISIBLE);
        permissionAlertBar.setClickable(true);
    }
}
