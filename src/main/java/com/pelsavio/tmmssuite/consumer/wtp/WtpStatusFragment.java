/*
 * Shows the protection header with two switches, one for safe surfing and one for the Wi-Fi
 * checker. In IM mode, set through setUsedInIm, the first switch controls IM protection and the
 * second row is hidden. Each switch change is written to WtpSettings and tracked. Turning
 * protection on without the permission launches the permission tutorial; otherwise the change is
 * reported to the host through OnStatusChangedListener, which onAttach requires the activity to
 * implement. onStart binds the views and listeners through initViews. onResume then relies on
 * those views in updateAlertState, which either shows an alert bar that disables the switch or
 * hides the bar and reloads the switch states. An arrow in the alert bar is placed under the first
 * switch once layout is done.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.sys.config.SettingKey;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.uicomponent.CustomDialog;

public class WtpStatusFragment extends SherlockFragment {

    private static final String logTag = LogTagUtil
            .getTag(WtpStatusFragment.class);
    /**
     * The flag is static, so it outlives this instance. It is set when a toggle launches the
     * tutorial, and updateAlertState then tracks the deferred enable event once the permission is
     * granted.
     */
    private static boolean permissionTutorialShown = false;

    private WtpSettings wtpSettings;

    /**
     * Defaults to the safe-surf key; setUsedInIm replaces it with the IM protection key.
     */
    private SettingKey protectionKey = WtpSettings.KEY_SAFE_SURF_ENABLED;

    public interface OnStatusChangedListener {
        void onStatusChanged();
    }

    private LinearLayout switchContainer;
    private RelativeLayout permAlertBar;
    private Switcher safeSurfSwitcher = null;
    private Switcher wifiCheckerSwitcher = null;
    private boolean usedInIm = false;

    private OnStatusChangedListener listener = null;

    private void initViews() {
        // The views are found through the activity, so the fragment's layout must already be
        // attached; that is why this is called from onStart.
        safeSurfSwitcher = (Switcher) getActivity().findViewById(R.id.ss_switcher_1);
        wifiCheckerSwitcher = (Switcher) getActivity().findViewById(R.id.ss_switcher_2);
        updateImLayout();

        switchContainer = (LinearLayout) getActivity().findViewById(R.id.wtp_status_switch);
        permAlertBar = (RelativeLayout) getActivity().findViewById(R.id.perm_alert_bar);

        safeSurfSwitcher.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                onSafeSurfToggled(isChecked);
            }
        });

        wifiCheckerSwitcher.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                wtpSettings.setBoolean(WtpSettings.KEY_WIFI_CHECKER_ENABLED, isChecked);
                Tracker.trackEvent(getActivity()
                                .getApplicationContext(), Tracker.CATEGORY_SWITCH,
                        getActivity().getClass().getSimpleName(),
                        isChecked ? "EnableWifiChecker" :
                                "DisableWifiChecker", 1);

                WtpWifiAlertActivity.checkAndAlert(getContext());

            }
        });

        // Loads both switches from the stored settings after the listeners are attached.
        refreshSwitchStates();
    }

    private void onSafeSurfToggled(boolean isChecked) {
        // The setting is stored even when the permission is missing; refreshSwitchStates shows the
        // switch as on only if both the setting and the permission hold.
        wtpSettings.setBoolean(protectionKey, isChecked);
        if (!isChecked) {
            Tracker.trackEvent(getActivity()
                    .getApplicationContext(), Tracker.CATEGORY_SWITCH,
                    getActivity().getClass().getSimpleName(),
                    usedInIm ? "DisableMS" : "DisableSS", 1);
        }
        // With the permission granted, turning on shows the one-time IM tip in IM mode and tracks
        // the enable event.
        if (isChecked && PermissionUtil.isPermissionGranted()) {
            if (usedInIm) {
                showImEnableDialog();
            }
            Tracker.trackEvent(getActivity()
                    .getApplicationContext(), Tracker.CATEGORY_SWITCH,
                    getActivity().getClass().getSimpleName(),
                    usedInIm ? "EnableMS" : "EnableSS", 1);
        }
        // Turning on without the permission opens the tutorial and skips the listener; the enable
        // event is deferred to updateAlertState. Every other case, including turning off, notifies
        // the host.
        if (isChecked && !PermissionUtil.isPermissionGranted()) {
            PermissionTutorialActivity.launch(getActivity());
            permissionTutorialShown = true;
        } else {
            Logger.info(logTag, "call mListener.onSafeSurfStatusChanged, mUsedInIM: " + usedInIm);

            listener.onStatusChanged();
        }
    }

    /**
     * The tip is marked as shown before the dialog is built, and the method is synchronized, so a
     * second call returns without showing a second dialog.
     */
    private synchronized void showImEnableDialog() {
        // The dialog is shown only once
        if (AppSettings.isImEnableTipShown()) {
            return;
        } else {
            AppSettings.markImEnableTipShown();
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity()).setTitle(
                R.string.im_enable_title).setMessage(R.string.im_enable_desc)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    private void updateImLayout() {
        Activity activity = getActivity();
        // In IM mode the second row (Wi-Fi checker) is hidden and the first row gets the messenger
        // icon and title.
        if (usedInIm) {
            View layout = activity.findViewById(R.id.ss_rl_2);
            layout.setVisibility(View.GONE);

            View img = activity.findViewById(R.id.ss_icon_1);
            img.setBackgroundResource(R.drawable.ico_feature_messenger_security);

            TextView text = (TextView) activity.findViewById(R.id.ss_title_1);
            text.setText(R.string.feature_im);
        }
    }

    private void refreshSwitchStates() {
        // The switch is on only if the setting is on and the permission is granted; for example, a
        // stored true with no permission shows off.
        safeSurfSwitcher.setChecked(wtpSettings.getBoolean(
                protectionKey) && PermissionUtil.isPermissionGranted());
        wifiCheckerSwitcher.setChecked(wtpSettings
                .getBoolean(WtpSettings.KEY_WIFI_CHECKER_ENABLED));

        if (usedInIm && wtpSettings.getBoolean(protectionKey) && PermissionUtil.isPermissionGranted()) {
            showImEnableDialog();
        }
    }

    private void alignArrowToSwitcher() {
        try {
            final Activity activity = getActivity();
            final View decorView = activity.getWindow().getDecorView();
            final ViewTreeObserver vto = decorView.getViewTreeObserver();
            if (vto != null && vto.isAlive()) {
                // Sizes and offsets are only known after layout, so positioning waits for the next
                // global layout pass.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        ImageView arrow = (ImageView) activity.findViewById(R.id.icon_dropdown);
                        View vwWtpStatus = activity.findViewById(R.id.wtp_status_switch);
                        View vwSsRl = activity.findViewById(R.id.ss_rl_1);
                        View vwRlSsImages = activity.findViewById(R.id.rl_ss_images);
                        View vwSsSwitcher = activity.findViewById(R.id.ss_switcher_1);
                        int arrowLeftMargin = 0;

                        // The nested left offsets are summed to get the center of the switch. For
                        // example: status row 0, row 16, image group 40, switch left 100 and width
                        // 60 give 16 + 40 + 130 = 186; a 20-wide arrow is then placed at x = 176.
                        if (vwWtpStatus != null) {
                            arrowLeftMargin += vwWtpStatus.getLeft();
                        }
                        if (vwSsRl != null) {
                            arrowLeftMargin += vwSsRl.getLeft();
                        }
                        if (vwRlSsImages != null) {
                            arrowLeftMargin += vwRlSsImages.getLeft();
                        }
                        if (vwSsSwitcher != null) {
                            arrowLeftMargin += vwSsSwitcher.getLeft() + vwSsSwitcher.getWidth() / 2;
                        }

                        if (arrow != null) {
                            arrow.setX(arrowLeftMargin - arrow.getWidth() / 2);
                        }

                        // The listener removes itself after its first run, so the arrow is placed
                        // once; if the captured observer is no longer alive, the decor view's
                        // current observer is used.
                        if (vto.isAlive()) {
                            vto.removeGlobalOnLayoutListener(this);
                        } else {
                            decorView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateAlertState() {
        // In IM mode with no IM app installed, the bar shows its own message with no click action,
        // and the switch is forced off and locked; the method returns before the permission check.
        if (usedInIm) {
            if (!ActivityHelper.isImAppInstalled()) {
                permAlertBar.setVisibility(View.VISIBLE);
                permAlertBar.setOnClickListener(null);
                ((TextView) permAlertBar.findViewById(R.id.alert_msg))
                    .setText(R.string.no_im_installed);

                safeSurfSwitcher.setChecked(false);
                safeSurfSwitcher.setCanChange(false);
                alignArrowToSwitcher();

                return;
            } else {
                // When an IM app is present, the switch is unlocked and the permission check below
                // proceeds.
                safeSurfSwitcher.setCanChange(true);
            }
        }

        // Without the permission, the switch is forced off and tapping the bar opens the
        // permission tutorial.
        if (!PermissionUtil.isPermissionGranted()) {
            safeSurfSwitcher.setChecked(false);

            final Activity activity = getSherlockActivity();
            permAlertBar.setVisibility(View.VISIBLE);
            permAlertBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    PermissionTutorialActivity.launch(activity);
                }
            });
            ((TextView) permAlertBar.findViewById(R.id.alert_msg))
                    .setText(R.string.main_action_accessibility);
            alignArrowToSwitcher();
        } else {
            // Reaching here after a tutorial launch means the permission is now granted, so the
            // enable event skipped in onSafeSurfToggled is recorded.
            if (permissionTutorialShown) {
                Tracker.trackEvent(getActivity()
                                .getApplicationContext(), Tracker.CATEGORY_SWITCH,
                        getActivity().getClass().getSimpleName(),
                        usedInIm ? "EnableMS" : "EnableSS", 1);
            }
            permAlertBar.setVisibility(View.GONE);
            refreshSwitchStates();
        }
    }

    /**
     * The key is set to IM protection whatever the argument. Call this before onStart so that
     * initViews lays out IM mode.
     */
    public WtpStatusFragment setUsedInIm(boolean usedInIm) {
        this.usedInIm = usedInIm;
        protectionKey = WtpSettings.KEY_IM_PROTECTION_ENABLED;
        return this;
    }

    /**
     * Called by the settings fragment on page selection; switchContainer is assigned in initViews,
     * so onStart must have run.
     */
    public void showSwitchContainer() {
        switchContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(logTag, "onAttach");
        try {
            // The host activity must implement OnStatusChangedListener; otherwise a
            // ClassCastException naming the activity is thrown.
            listener = (OnStatusChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStatusChangedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wtpSettings = WtpSettings.getInstance();

        // The instance is kept across configuration changes, so usedInIm and protectionKey survive
        // a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Logger.debug(logTag, "onCreateView");
        return inflater.inflate(R.layout.wtp_status_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // switchContainer and permAlertBar come from initViews, which onStart runs before every
        // onResume.
        switchContainer.setVisibility(View.VISIBLE);
        updateAlertState();
    }

    @Override
    public void onStart() {
        super.onStart();
        initViews();
    }
}
