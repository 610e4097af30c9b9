/*
 * Lets the user pick a safe-surfing protection level from three clickable icons, and opens the
 * block list and approved list screens. It works in web mode, or in messenger mode after
 * setUsedInIm(true). onActivityCreated looks up views through the host activity and wires the
 * listeners. onResume and the public onStatusChanged then repaint the selection from WtpSettings
 * and either enable the controls or mask them. Both modes store the level under the same settings
 * key, while the on/off flag comes from a mode-specific key. Slot i of the icon and label arrays
 * stands for level 2 - i.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.list.BlackListProvider;
import com.pelsavio.tmmssuite.wtp.list.WhiteListProvider;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

public class SafeSurfOptionFragment extends SherlockFragment {
    final private static String logTag = LogTagUtil.makeTag(SafeSurfOptionFragment.class);

    private Context appContext = null;
    private SherlockFragmentActivity activity = null;

    /**
     * Settings singleton. It stays null until onActivityCreated, which is why onStatusChanged
     * checks for null.
     */
    WtpSettings wtpSettings;

    private FrameLayout optionFrame = null;
    private ImageView[] levelIcons;
    private TextView[] levelLabels;

    private RelativeLayout blackListLayout = null;
    private RelativeLayout whiteListLayout = null;

    private TextView descriptionView;
    private TextView blackListDescView;
    private TextView whiteListDescView;

    /**
     * Selects messenger mode. It decides which enabled flag is read, hides the list rows, and
     * swaps the toast's icon and text.
     */
    private boolean usedInIm = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps usedInIm, which only setUsedInIm sets, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(logTag, "onCreateView");
        return inflater.inflate(R.layout.wtp_safe_surf_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(logTag, "onActivityCreated");

        // Runs after onCreateView, so the inflated layout is already attached and findViews can
        // reach it through the activity.
        activity = getSherlockActivity();
        appContext = activity.getApplicationContext();
        wtpSettings = WtpSettings.getInstance();

        findViews();
        setListeners();
    }

    private void openWtpList(int type) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(getActivity(), WtpBWListActivity.class);
        bundle.putInt("wtp_list_type", type);
        // The click handlers pass the list type: 1 for the block list and 2 for the approved list.
        // The function type is always 1 here.
        bundle.putInt("wtp_func_type", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * While enabled, highlights the slot for level and saves level if it differs from the stored
     * value, logging the change; every other slot is unhighlighted. For example, level 0 gives
     * index 2, so only the third icon and label are marked. While disabled, nothing is saved, no
     * slot is highlighted and the description shows the off text.
     */
    private void applyLevel(boolean isEnabled, int level) {
        int index = 2 - level;
        for (int i = 0; i < 3; i++) {
            if ((index == i) && isEnabled) {
                if (wtpSettings.get(WtpSettings.KEY_WTP_LEVEL).intValue() != level) {
                    wtpSettings.set(WtpSettings.KEY_WTP_LEVEL, Integer.valueOf(level));
                    logLevelChange();
                }
                levelIcons[i].setBackgroundResource(R.drawable.btn_level_control_drag);
                levelLabels[i].setTypeface(null, Typeface.BOLD);

                showLevelDescription(level);
            } else {
                levelIcons[i].setBackgroundResource(R.drawable.btn_level_control_unselected);
                levelLabels[i].setTypeface(null, Typeface.NORMAL);
            }
        }

        // Runs after the loop so the off text replaces any description. When enabled, the matching
        // slot has already set its own text.
        if(!isEnabled) {
          showLevelDescription(-1);
        }
    }

    /**
     * Levels 2, 1 and 0 map to the high, middle and low texts. Any other value, such as the -1
     * passed from applyLevel, shows the off text.
     */
    private void showLevelDescription(int level) {
        int id;
        switch (level) {
            case 2:
                id = R.string.wtp_info_high;
                break;
            case 1:
                id = R.string.wtp_info_middle;
                break;
            case 0:
                id = R.string.wtp_info_low;
                break;
            default:
                id = R.string.off;

        }
        descriptionView.setBackgroundDrawable(null);
        descriptionView.setText(id);
    }

    private void showStatusToast() {
        // Shown only while the fragment is attached and the current mode is on. The icon and text
        // swap with usedInIm.
        if (!isDetached() && isWtpEnabled()) {
            ActivityHelper.showToast(getActivity(),
                usedInIm ? R.drawable.ico_smart_surf_white : R.drawable.ico_smart_messenger_security_white,
                usedInIm ? R.string.im_setting_both_for_wtp : R.string.wtp_setting_both_for_im,
                Toast.LENGTH_SHORT);
        }
    }

    private boolean isWtpEnabled()
    {
        // Messenger mode reads KEY_IM_ENABLED and web mode reads KEY_WTP_ENABLED. Both modes share
        // KEY_WTP_LEVEL.
        return usedInIm ? wtpSettings.get(WtpSettings.KEY_IM_ENABLED).booleanValue()
            : wtpSettings.get(WtpSettings.KEY_WTP_ENABLED).booleanValue();
    }

    private void logLevelChange() {
        // applyLevel calls this after storing the new level, so the event reports the saved value.
        // Events are sent only while the current mode is on.
        if (isWtpEnabled()) {
            Logger.info(logTag, " mWtpSettings.getWtpLevel(): " + wtpSettings.get(WtpSettings.KEY_WTP_LEVEL));
            String tracker_id = null;
            switch (wtpSettings.get(WtpSettings.KEY_WTP_LEVEL).intValue()) {
                case 2:
                    tracker_id = "ProtectionLevel_ChangedTo_High";
                    break;
                case 1:
                    tracker_id = "ProtectionLevel_ChangedTo_Normal";
                    break;
                case 0:
                    tracker_id = "ProtectionLevel_ChangedTo_Low";
                    break;
                default:
                    break;
            }

            Tracker.trackEvent(appContext, Tracker.CATEGORY_SETTING_CHANGED, getActivity().getClass().getSimpleName(), tracker_id,
                1);
        }
    }

    private void disableLevelControls() {
        // Draws a mask over the whole option frame and stops clicks on the icons and list rows.
        // Highlighting is also reset, so no level appears selected.
        optionFrame.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
        for (int i = 0; i < 3; i++) {
            levelIcons[i].setClickable(false);
            levelIcons[i].setBackgroundResource(R.drawable.btn_level_control_unselected);
            levelLabels[i].setTypeface(null, Typeface.NORMAL);
        }
        blackListLayout.setClickable(false);
        whiteListLayout.setClickable(false);
    }

    private void enableLevelControls() {
        // Only removes the mask and restores clicks. The selected slot is painted by the
        // applyLevel call that onStatusChanged makes first.
        optionFrame.setForeground(null);
        for (int i = 0; i < 3; i++) {
            levelIcons[i].setClickable(true);
        }
        blackListLayout.setClickable(true);
        whiteListLayout.setClickable(true);
    }

    /**
     * Returns this so calls can be chained. It must run before onActivityCreated, because
     * findViews reads usedInIm once to hide the list rows.
     */
    public SafeSurfOptionFragment setUsedInIm(boolean isIm) {
        usedInIm = isIm;
        return this;
    }

    protected void findViews() {
        optionFrame = (FrameLayout)activity.findViewById(R.id.ss_option);

        // Views are looked up in the activity's hierarchy, not in the fragment's root. Labels are
        // filled in reverse, so slot 0 reads level_2, matching the level = 2 - i mapping.
        levelIcons = new ImageView[3];
        levelIcons[0] = (ImageView)activity.findViewById(R.id.safe_surf_image_low);
        levelIcons[1] = (ImageView)activity.findViewById(R.id.safe_surf_image_middle);
        levelIcons[2] = (ImageView)activity.findViewById(R.id.safe_surf_image_high);

        levelLabels = new TextView[3];
        levelLabels[0] = (TextView)activity.findViewById(R.id.safe_surf_level_0);
        levelLabels[0].setText(R.string.level_2);
        levelLabels[1] = (TextView)activity.findViewById(R.id.safe_surf_level_1);
        levelLabels[1].setText(R.string.level_1);
        levelLabels[2] = (TextView)activity.findViewById(R.id.safe_surf_level_2);
        levelLabels[2].setText(R.string.level_0);

        blackListLayout = (RelativeLayout)activity.findViewById(R.id.rl_safe_surf_black_list);
        whiteListLayout = (RelativeLayout)activity.findViewById(R.id.rl_safe_surf_white_list);

        descriptionView = (TextView)activity.findViewById(R.id.safe_surf_description);
        blackListDescView = (TextView)activity.findViewById(R.id.safe_surf_black_list_desc);
        whiteListDescView = (TextView)activity.findViewById(R.id.safe_surf_white_list_desc);

        if (usedInIm) {
            blackListLayout.setVisibility(View.GONE);
            whiteListLayout.setVisibility(View.GONE);
        }
    }

    public void setListeners() {
        for (int i = 0; i < 3; i++) {
            levelIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outer loop index is not captured, so the handler finds its slot by
                    // matching view ids. A click on the second icon gives i = 1 and level 1; if no
                    // id matches, level stays -1.
                    int level = -1;
                    for (int i = 0; i < 3; i++) {
                        level = v.getId() == levelIcons[i].getId() ? 2 - i : level;
                    }

                    // Read before applyLevel can overwrite it, so the toast appears only when the
                    // click chose a different level.
                    int oldLevel = wtpSettings.get(WtpSettings.KEY_WTP_LEVEL).intValue();
                    applyLevel(isWtpEnabled(), level);
                    if (oldLevel != level) {
                        showStatusToast();
                    }
                }
            });
        }

        blackListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent(getActivity().getApplicationContext(),
                    Tracker.CATEGORY_BUTTON_CLICKED,
                    getActivity().getClass().getSimpleName(), "SafeSurfing_BlockedList",
                    1);
                openWtpList(1);
            }
        });

        whiteListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent(getActivity().getApplicationContext(),
                    Tracker.CATEGORY_BUTTON_CLICKED,
                    getActivity().getClass().getSimpleName(), "SafeSurfing_ApprovedList",
                    1);
                openWtpList(2);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints from the stored settings, since they may have changed while the fragment was
        // paused.
        applyLevel(isWtpEnabled(), wtpSettings.get(WtpSettings.KEY_WTP_LEVEL).intValue());

        // Counts are re-read on each resume, so they update after returning from the list screen
        // that openWtpList opened.
        BlackListProvider blackListProvider = new BlackListProvider(appContext);
        WhiteListProvider whiteListProvider = new WhiteListProvider(appContext);
        int blackCount = blackListProvider.getCount();
        int whiteCount = whiteListProvider.getCount();
        blackListDescView.setText(String.format(getString(R.string.wtp_block_list_count), blackCount));
        whiteListDescView.setText(String.format(getString(R.string.wtp_approved_list_count), whiteCount));

        onStatusChanged();
    }

    public void onStatusChanged() {
        // This method is public and can be called before onActivityCreated has set wtpSettings. In
        // that case nothing is drawn.
        if (wtpSettings == null) {
            Logger.error(logTag, "OnSafeSurfStatusChanged, mWtpSettings is null");
            return;
        }

        Logger.debug(logTag, "call op.onSafeSurfStatusChanged, mUsedInIM: " + usedInIm);
        // The selection is painted first. disableLevelControls then overrides it when the mode is
        // off or permissions are missing, so this order must be kept.
        applyLevel(isWtpEnabled(), wtpSettings.get(WtpSettings.KEY_WTP_LEVEL).intValue());

        // The controls are enabled only when the mode is on and PermissionUtil reports the
        // required permissions.
        if (isWtpEnabled() && PermissionUtil.hasRequiredPermissions()) {
            Logger.debug(logTag, "call enableFunction");
            enableLevelControls();
        } else {
            Logger.debug(logTag, "call disableFunction");
            disableLevelControls();
        }
    }
}
