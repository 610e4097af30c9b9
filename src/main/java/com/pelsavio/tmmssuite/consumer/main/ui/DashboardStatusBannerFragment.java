/*
 * Maintains the dashboard status banner (icon, status text, required-action count and expiry
 * reminder) and can launch an action-required tips screen. onActivityCreated binds the host
 * activity and calls refreshOnCreate, and later resumes call refreshStatus. Both recount required
 * actions and rebuild the banner in updateStatusBanner, which also updates the reminder and may
 * start ActionRequiredTipsActivity. The shouldRefresh flag stops the first resume after creation
 * from repeating that work. The status bar's centre and size are cached in static fields shared by
 * every instance and passed to the tips screen as HOLE_ extras.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamSettings;
import com.pelsavio.tmmssuite.consumer.tutorial.ActionRequiredCounter;
import com.pelsavio.tmmssuite.consumer.tutorial.ActionRequiredTipsActivity;
import com.pelsavio.tmmssuite.license.LicenseUtil;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.LogTagUtil;

public class DashboardStatusBannerFragment extends SherlockFragment {

    private static final String LOG_TAG = LogTagUtil
            .getTag(DashboardStatusBannerFragment.class);

    TmmsSuiteComMainEntry mainActivity = null;
    Context appContext = null;

    /**
     * Centre of the status bar in window coordinates, measured by showActionTips. An x of 0 means
     * not yet measured, and nothing here resets the values once they are set.
     */
    public static int[] holeCenter = new int[2];
    public static int holeWidth = 0;
    public static int holeHeight = 0;
    /**
     * Set on each updateStatusBanner call so that clearAnimations can stop their animations and
     * drop them on detach.
     */
    private RelativeLayout requiredActionLabel = null;
    private LinearLayout requiredActionAllLabel = null;
    /**
     * Result of the last countRequiredActions call. It drives the number label and whether tips
     * are offered.
     */
    private int requiredActionCount = 0;
    /**
     * False only between refreshOnCreate and the next onResume, so that resume skips a refresh
     * that has just happened.
     */
    private boolean shouldRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView()");
        return inflater
                .inflate(R.layout.dashboard_status_banner, container, false);
    }

    private void refreshOnCreate() {
        requiredActionCount = ActionRequiredCounter.countRequiredActions(this.getActivity());
        updateStatusBanner();
        shouldRefresh = false;
    }

    /**
     * The branch choice reads ActionRequiredCounter.getCount, while the number label uses
     * requiredActionCount from the latest recount.
     */
    private synchronized void updateStatusBanner() {
        ImageView statusIcon = (ImageView) mainActivity
                .findViewById(R.id.iv_status_icon);
        TextView statusDesc = (TextView) mainActivity
                .findViewById(R.id.tv_status_desc);
        statusDesc.setTypeface(StringUtil.getRobotoRegularFont(appContext));
        LinearLayout actionArea = (LinearLayout) mainActivity
                .findViewById(R.id.ll_required_action_area);
        this.requiredActionLabel = (RelativeLayout) mainActivity
                .findViewById(R.id.rl_required_action_label);
        this.requiredActionAllLabel = (LinearLayout) mainActivity
                .findViewById(R.id.ll_required_action_all_label);

        View statusBar = mainActivity.findViewById(R.id.ll_status_bar);

        // The ready state needs zero required actions and anti-theft setup not yet done. Zero
        // actions with setup done falls through to the final all-OK branch.
        boolean inPremiumMode = (ActionRequiredCounter.getCount() == 0)
                && !AntiTheftSettings.isSetupDone();
        if (inPremiumMode) {
            statusIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_status_safe));
            statusDesc.setText(this.mainActivity
                    .getString(R.string.status_action_ready));
            statusDesc.setTextColor(getResources().getColor(
                    R.color.dashboard_txt_safe_green));
            actionArea.setVisibility(View.GONE);
        } else if (ActionRequiredCounter.getCount() > 0) {
            actionArea.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_status_attention));
            statusDesc.setText(this.mainActivity
                    .getString(R.string.status_action_required));
            statusDesc.setTextColor(getResources().getColor(
                    R.color.dashboard_txt_ar_orange));
            TextView numLabel = (TextView) requiredActionAllLabel
                    .findViewById(R.id.tv_required_action_num);
            numLabel.setTypeface(StringUtil.getRobotoLightFont(appContext));
            TextView plusLabel = (TextView) requiredActionAllLabel
                    .findViewById(R.id.tv_required_action_plus);
            plusLabel.setTypeface(StringUtil.getRobotoLightFont(appContext));
            // Counts above 99 are capped: 120 shows as 99 with the plus label visible, while 42
            // shows as 42 with the plus hidden.
            if (requiredActionCount > 99) {
                plusLabel.setVisibility(View.VISIBLE);
                numLabel.setText("99");
                // One device model gets a smaller text size for the capped label.
                if ("HTC One S".equals(android.os.Build.MODEL)) {
                    Log.d(LOG_TAG, "this device is" + android.os.Build.MODEL
                            + "set 99+'s text size to be smaller");
                    numLabel.setTextSize(14);
                }
            } else {
                plusLabel.setVisibility(View.GONE);
                numLabel.setText(Integer.toString(requiredActionCount));
            }
            statusBar.setClickable(true);
            statusBar.setOnClickListener(new StatusBarClickListener(this));

            // The host intent's get_source extra is removed once it is seen with the value
            // notification, so later refreshes of the same intent no longer find it.
            final Intent intent = mainActivity.getIntent();
            String source = intent.getStringExtra("get_source");
            if (source != null && source.equals("notification")) {
                Log.d(LOG_TAG, "SOURCE_FROM");
                intent.removeExtra("get_source");
            }
        } else {
            // Clickable is reset so the all-OK banner ignores taps.
            statusBar.setClickable(false);
            statusIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_status_safe));
            statusDesc.setText(this.mainActivity
                    .getString(R.string.status_action_ok));
            statusDesc.setTextColor(getResources().getColor(
                    R.color.dashboard_txt_safe_green));
            actionArea.setVisibility(View.GONE);
        }
        // Both run on every banner update, so each recount can also change the reminder and try to
        // open the tips screen.
        updateExpiredReminder();
        showActionTips();
    }

    private void updateExpiredReminder() {
        TextView expiredReminder = (TextView) mainActivity
                .findViewById(R.id.tv_expired_reminder);
        // The reminder view may be absent from the layout; then nothing is done.
        if (expiredReminder != null) {
            expiredReminder.setTypeface(StringUtil
                    .getRobotoRegularFont(appContext));
            if (MUPPreferenceHelper.getInstance(appContext).isMupMode()) {
                expiredReminder.setVisibility(View.GONE);
            } else if (shouldShowExpiredReminder()) {
                // Example: 5 days formats day_plural with 5 and puts that into expire_date_in, and
                // 1 day uses day_singular. Zero or negative hides the reminder even when
                // shouldShowExpiredReminder allowed it.
                int daysLeft = ExpiryUtil.getDaysLeft(appContext);
                if (daysLeft <= 0) {
                    expiredReminder.setVisibility(View.GONE);
                } else {
                    String pDays = String.format(
                            getResources().getString(
                                    daysLeft == 1 ? R.string.day_singular
                                            : R.string.day_plural), daysLeft);
                    String sReminderText = String.format(getResources()
                            .getString(R.string.expire_date_in), pDays);
                    expiredReminder.setVisibility(View.VISIBLE);
                    expiredReminder.setText(sReminderText);
                }
            } else {
                expiredReminder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For cessp the licence must be unexpired and not auto-renewing, and also either a full
     * licence that is expiring soon or a trial. Other editions show the reminder whenever the
     * licence is expiring soon.
     */
    private boolean shouldShowExpiredReminder() {
        boolean shouldShow = false;
        if (AntiSpamSettings.isCesspEdition()) {
            if (!LicenseUtil.isExpired(appContext)
                    && !NetworkJobManager.getInstance(appContext).isAutoRenew()
                    && ((LicenseUtil
                            .isFullLicense(NetworkJobManager.getInstance(appContext)) && ExpiryUtil
                            .isExpiringSoon(appContext)) || NetworkJobManager.getInstance(
                            appContext).isTrial())) {
                shouldShow = true;
            }
        } else if (ExpiryUtil.isExpiringSoon(appContext)) {
                shouldShow = true;
        }
        return shouldShow;
    }

    /**
     * Drops the activity, context and label references so the retained fragment holds nothing from
     * the old activity.
     */
    private void releaseViews() {
        clearAnimations();
        mainActivity = null;
        appContext = null;
    }

    /**
     * Uses the labels bound by updateStatusBanner, which refreshOnCreate calls during
     * onActivityCreated.
     */
    private void clearAnimations() {
        this.requiredActionLabel.clearAnimation();
        this.requiredActionLabel = null;
        this.requiredActionAllLabel.clearAnimation();
        this.requiredActionAllLabel = null;

    }

    /**
     * Recounts the required actions and refreshes the status banner.
     */
    void refreshStatus() {

        // Skipped while the fragment is not added or is detached, when the activity's views may be
        // gone.
        if (!this.isAdded() || this.isDetached()) {
            return;
        }

        requiredActionCount = ActionRequiredCounter
                .countRequiredActions(this.getActivity());
        updateStatusBanner();
    }

    /**
     * Returns true only when the tips activity was started. That needs at least one required
     * action and a tip that is neither shown nor disabled. With zero required actions, any active
     * tips screen is closed instead.
     */
    public boolean showActionTips() {
        boolean hasTipShown = false;
        if (requiredActionCount > 0) {
            if (!(AntiTheftSettings.isActionTipShown() || AntiTheftSettings.isActionTipDisabled())) {

                try {
                    // Measures the status bar only once; later calls reuse the static values.
                    if (holeCenter[0] == 0) {
                        View statusBar = mainActivity
                                .findViewById(R.id.ll_status_bar);
                        if (statusBar != null) {
                            // Gives the screen position of the top-left corner. Subtracting the
                            // visible frame's top moves y below the system status bar, then half
                            // the width and height give the centre. Example: a bar at (0, 300)
                            // sized 720 by 100 with a frame top of 50 gives a centre of (360,
                            // 300).
                            statusBar.getLocationOnScreen(holeCenter);
                            holeWidth = statusBar.getWidth();
                            holeHeight = statusBar.getHeight();
                            Log.d(LOG_TAG, "statusBar, x: " + holeCenter[0]
                                    + ", y: " + holeCenter[1] + ", width: "
                                    + holeWidth);

                            Rect rectangle = new Rect();
                            Window window = getActivity().getWindow();
                            window.getDecorView()
                                    .getWindowVisibleDisplayFrame(rectangle);
                            Log.d(LOG_TAG,
                                    "getWindowVisibleDisplayFrame: "
                                            + rectangle.toString());
                            holeCenter[1] -= rectangle.top;

                            holeCenter[0] += holeWidth / 2;
                            holeCenter[1] += holeHeight / 2;

                        }

                    }

                    // If the centre x is still 0, no tips screen starts and false is returned.
                    if (holeCenter[0] > 0) {
                        Intent actionTipIntent = new Intent(mainActivity,
                                ActionRequiredTipsActivity.class);
                        actionTipIntent.putExtra("HOLE_CENTER_X", holeCenter[0]);
                        actionTipIntent.putExtra("HOLE_CENTER_Y", holeCenter[1]);
                        actionTipIntent.putExtra("HOLE_WIDTH", holeWidth);
                        actionTipIntent.putExtra("HOLE_HEIGHT", holeHeight);
                        // CLEAR_TOP closes activities above an existing tips screen in the task
                        // instead of stacking another one.
                        actionTipIntent
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(actionTipIntent);
                        hasTipShown = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        } else {
            ActionRequiredTipsActivity.finishActive();
        }
        return hasTipShown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LOG_TAG, "onActivityCreated()");
        mainActivity = (TmmsSuiteComMainEntry) this.getActivity();
        appContext = mainActivity.getApplicationContext();

        refreshOnCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");

        // Refreshes on every resume except the first one after onActivityCreated, which
        // refreshOnCreate already covered.
        if (shouldRefresh) {
            refreshStatus();
        }

        shouldRefresh = true;
    }

    @Override
    public void onDetach() {
        Log.d(LOG_TAG, "onDetach()");
        releaseViews();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "onSaveInstanceState()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(LOG_TAG, "onViewCreated()");

        // The cast requires the root of dashboard_status_banner to be a ViewGroup.
        ViewGroup vg = (ViewGroup) view;
        vg.setClipChildren(false); // prevent clipping children outside the
                                   // parent
        vg.setClipToPadding(false); // prevent clipping children under the
                                    // padding area
    }
}
