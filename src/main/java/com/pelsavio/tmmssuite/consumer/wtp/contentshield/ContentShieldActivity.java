/*
 * Runs the content-protection screen. onCreate builds a ContentShieldController, fills in its
 * views, click listeners and animations, registers it for VPN state broadcasts, and sets up a
 * two-page pager with a tab indicator. onResume may restart the VPN for filtered apps, shows or
 * hides the accessibility prompt, and then refreshes the controller's UI. guideChromeSetup picks
 * one of three dialogs or the feature demo; it runs from the menu, or once after arriving from the
 * feature demo. onDestroy detaches the receiver and nulls the controller's activity reference, so
 * the controller must not touch its activity afterwards.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import com.pelsavio.tmmspersonal.R;

import app.dialog.DialogButtonListener;

import app.receiver.MultiActionReceiver;
import app.receiver.MultiPageChangeListener;

import app.callbacks2.VpnUtil;

import app.log.AppGlobals;
import app.log.DeviceUtil2;
import app.log.Logger2;

import app.resources2.LabelEntry;

import app.teltebex.ui.AppListFragment;
import app.teltebex.ui.ContentShieldController;
import app.teltebex.ui.ContentShieldDialogListener;
import app.teltebex.ui.PageAdapter;
import app.teltebex.ui.WebGuardOnClickListener;
import app.teltebex.ui.WebGuardToggleClickListener;
import app.teltebex.ui.WebGuardOffClickListener;
import app.teltebex.ui.ToggleAnimationListener;
import app.teltebex.ui.LoadingAnimationListener;
import app.teltebex.ui.PermissionClickListener;

import category.CategorySelection;

import app.dialog2.DialogBuilder;

import app.guide.listener.DebouncedClickListener;

import app.util.AppUtils;

import app.dispatch4.MultiRoleHandler;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.uicomponent.NestedScrollLinearLayout;

import java.util.ArrayList;

public class ContentShieldActivity extends TrackedMenuActivity {

    public static final String LOG_TAG = Logger2.tagOf(ContentShieldActivity.class);
    /**
     * Request code that onActivityResult matches to recognise the VPN permission result. Any other
     * code falls into the else branch there, which does nothing with the value it reads.
     */
    private static final int REQUEST_VPN_AUTH = 3102;

    public final LabelEntry topVisibleHeight = new LabelEntry("EV_TOP_VISIBLE_HEIGHT");
    /**
     * Cleared in onDestroy. Nothing else in this class reads it or adds to it.
     */
    public final SparseArray callbacks = new SparseArray();
    /**
     * Set only in onCreate. onResume and onDestroy dereference it without a null check, so they
     * rely on onCreate having completed.
     */
    public ContentShieldController views;
    public AppListFragment pageState;
    public TabPageIndicator tabIndicator = null;
    public ViewPager viewPager = null;
    /**
     * Set in onCreate when the is_source extra equals from_feature_demo. onResume consumes it
     * once: it runs guideChromeSetup and then resets the flag to false.
     */
    public boolean fromFeatureDemo = false;

    /**
     * Does nothing unless the checked package is installed. The branches are tested in order, and
     * the first match wins: an accessibility problem shows the accessibility dialog; otherwise a
     * guard that is off shows the not-supported dialog; otherwise a failed second install check
     * shows the incompatible dialog; otherwise the feature demo is shown. Each dialog's negative
     * button passes a different index (1, 2, 0) to ContentShieldDialogListener.
     */
    public final void guideChromeSetup() {
        if (AppUtils.isPackageInstalled(this, "com.android.chrome")) {
            // && binds tighter than ||. So the branch fires when the accessibility service is off,
            // or when the device runs Android 10 or later and Logger2.isEnabled is false.
            if (!TmA11yService.isEnabled(TmmsBaseApplication.appContext)
                    || DeviceUtil2.isAndroid10OrLater() && !Logger2.isEnabled(this)) {
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                dialogBuilder.setTitle(R.string.account_protection_accessibility_dialog_title);
                dialogBuilder.setMessage(R.string.account_protection_warning_adblock_accessibility);
                dialogBuilder.setPositiveButton(R.string.ok, new DialogButtonListener(24));
                dialogBuilder.setNegativeButton(R.string.settings_feature_premium, new ContentShieldDialogListener(this, 1));
                dialogBuilder.show2();
            } else if (!CategorySelection.isWebGuardOn()) {
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                dialogBuilder.setTitle(R.string.account_protection_adblock_not_support_dialog_title);
                dialogBuilder.setMessage(R.string.account_protection_warning_adblock_not_support);
                dialogBuilder.setPositiveButton(R.string.dialog_move_out_processing_positive, new DialogButtonListener(25));
                dialogBuilder.setNegativeButton(R.string.settings_feature_premium, new ContentShieldDialogListener(this, 2));
                dialogBuilder.show2();
            } else if (!AppUtils.isAppInstalled(this, "com.android.chrome")) {
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                dialogBuilder.setTitle(R.string.account_protection_adblock_incompatible_dialog_title);
                dialogBuilder.setMessage(R.string.account_protection_warning_adblock_incompatible);
                dialogBuilder.setPositiveButton(R.string.dialog_move_out_processing_positive, new DialogButtonListener(23));
                dialogBuilder.setNegativeButton(R.string.settings_feature_premium, new ContentShieldDialogListener(this, 0));
                dialogBuilder.show2();
            } else if (CategorySelection.isWebGuardOn()) {
                pageState.showFeatureDemo(this);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info(LOG_TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VPN_AUTH) {
            if (resultCode == RESULT_OK) {
                VpnUtil.startVpnService(this, VpnUtil.selectedApps, false);
                Logger2.debug(LOG_TAG, "onVpnDataCallback");
                return;
            }
            VpnUtil.changeState(1, this);
        } else {
            ArrayList pending = VpnUtil.selectedApps;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.info(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        TelemetryCollectionManager.webGuardPageView();
        setContentView(R.layout.activity_category_selection);
        Intent intent = getIntent();
        // A reminder-notification origin is tracked once here. onNewIntent tracks the same extra
        // for intents delivered to a running instance.
        if (intent != null && intent.getBooleanExtra("k_from_reminder", false)) {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackReminderNotiClick("scam");
        }
        ContentShieldController controller = new ContentShieldController();
        controller.turningOn = false;
        controller.pendingProtection = false;
        controller.pendingWebGuardOn = false;
        // This receiver is registered further down for ACTION_TMVPN_STATE_CHANGE and detached in
        // onDestroy.
        controller.permissionState = new MultiActionReceiver(controller, 15);
        controller.activity = this;
        controller.statusText = this.findViewById(R.id.title);
        controller.titleText = controller.activity.findViewById(R.id.status);
        controller.summaryText = controller.activity.findViewById(R.id.summary);
        controller.shieldIcon = controller.activity.findViewById(R.id.clean_shield);
        controller.switchImage = controller.activity.findViewById(R.id.switch_image);
        controller.protectionIcon = controller.activity.findViewById(R.id.shield_icon);
        controller.trafficIcon = controller.activity.findViewById(R.id.traffic_icon);
        controller.stateIcon = controller.activity.findViewById(R.id.state_icon);
        controller.switchLayout = controller.activity.findViewById(R.id.access_issue_layout);
        controller.statusText.setOnClickListener(new DebouncedClickListener(new WebGuardOnClickListener(controller)));
        controller.protectionIcon.setOnClickListener(new DebouncedClickListener(new WebGuardToggleClickListener(controller)));
        controller.titleText.setOnClickListener(new DebouncedClickListener(new WebGuardOffClickListener(controller)));
        // One listener with index 0 is shared by the switch-on and switch-off animations. The
        // loading animation gets its own instance with index 1, and the protection animation uses
        // a LoadingAnimationListener.
        ToggleAnimationListener ToggleAnimationListener = new ToggleAnimationListener(controller, 0);
        controller.switchOnAnim = AnimationUtils.loadAnimation(controller.activity, R.anim.image_popup);
        controller.switchOffAnim = AnimationUtils.loadAnimation(controller.activity, R.anim.image_popout);
        controller.switchOnAnim.setAnimationListener(ToggleAnimationListener);
        controller.switchOffAnim.setAnimationListener(ToggleAnimationListener);
        controller.loadingAnim = AnimationUtils.loadAnimation(controller.activity, R.anim.round_rotate_continuous);
        controller.loadingAnim.setAnimationListener(new ToggleAnimationListener(controller, 1));
        controller.protectionOnAnim = AnimationUtils.loadAnimation(controller.activity, R.anim.shield_and_protect);
        controller.protectionOnAnim.setAnimationListener(new LoadingAnimationListener(controller));
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_TMVPN_STATE_CHANGE");
        ContentShieldActivity activity = controller.activity;
        int appUtilsValue = AppUtils.value;
        // Registers controller.permissionState with controller.activity. The matching
        // AppUtils.detachReceiver call in onDestroy uses the same pair.
        Logger2.registerReceiver(activity, controller.permissionState, filter);
        this.views = controller;
        this.pageState = new AppListFragment();
        this.viewPager = this.findViewById(R.id.viewpager);
        // The adapter receives the two page titles from string resources, one per tab shown by the
        // indicator.
        this.viewPager.setAdapter(new PageAdapter(this, getSupportFragmentManager(), this.getString(R.string.account_protection_webguard_allow_adblock), this.getString(R.string.account_protection_webguard_advanced_settings), 0));
        this.tabIndicator = findViewById(R.id.pager_indicator);
        this.tabIndicator.setViewPager(this.viewPager);
        this.tabIndicator.setOnPageChangeListener(new MultiPageChangeListener(this, 1));
        ((NestedScrollLinearLayout) this.findViewById(R.id.category_selection_nested_scroll_view)).setOnScrollChangedListener(new MultiRoleHandler(this, 5));
        Intent intent1 = this.getIntent();
        if (intent1 != null) {
            String src = intent1.getStringExtra("is_source");
            // TextUtils.isEmpty rejects null before equals runs, so a missing extra leaves
            // fromFeatureDemo false.
            if (!TextUtils.isEmpty(src) && src.equals("from_feature_demo")) {
                fromFeatureDemo = true;
            }
        }
        // The string "notification" is Context.NOTIFICATION_SERVICE. The cancel is skipped if the
        // service lookup returns null.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(8290);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        SubMenu subMenu = menu.addSubMenu("");
        subMenu.add(0, 1, 0, R.string.account_protection_title_change);
        if (AppUtils.isPackageInstalled(this, "com.android.chrome")) {
            subMenu.add(0, 2, 0, R.string.account_protection_adblock_activate_guide_title);
        }
        subMenu.getItem().setIcon(R.drawable.ic_app_menu).setShowAsAction(2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        Logger2.info(LOG_TAG, "onDestroy");
        super.onDestroy();
        ContentShieldController controller = views;
        Logger2.info(ContentShieldController.TAG, "onDestroy");
        AppUtils.detachReceiver(controller.activity, controller.permissionState);
        controller.activity = null;
        callbacks.clear();
    }

    @Override
    public final void onNewIntent(Intent dataIntent) {
        super.onNewIntent(dataIntent);
        if (dataIntent != null && dataIntent.getBooleanExtra("k_from_reminder", false)) {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackReminderNotiClick("scam");
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                Intent intent = new Intent(this, PromotionActivity.class);
                intent.putExtra("EXTRA_SHOW_MIGRATE", false);
                this.startActivity(intent);
                return true;
            }
            case 2: {
                this.guideChromeSetup();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger2.info(LOG_TAG, "onResume");
        ContentShieldController v = this.views;
        Logger2.info(ContentShieldController.TAG, "onResume");
        // The VPN is restarted only if a permission request was flagged, the guard is on, the
        // feature is enabled, and the VPN network is not already connected.
        if (ContentShieldController.permissionRequested && CategorySelection.isWebGuardOn() && CategorySelection.isFeatureEnabled()) {
            if (!VpnUtil.isVpnNetworkConnected(v.activity)) {
                ArrayList filteredApps = VpnUtil.getFilteredApps(v.activity);
                VpnUtil.startVpnForApps(v.activity, filteredApps, false);
            }
        }
        // This is the inverse of the first test in guideChromeSetup. When it passes, the prompt is
        // hidden and permissionRequested is reset, which stops the VPN restart above on later
        // resumes.
        if (TmA11yService.isEnabled(TmmsBaseApplication.appContext)
                && (!DeviceUtil2.isAndroid10OrLater() || Logger2.isEnabled(v.activity))) {
            v.switchLayout.setVisibility(View.GONE);
            ContentShieldController.permissionRequested = false;
        } else {
            v.switchLayout.setVisibility(View.VISIBLE);
            // A fresh debounced listener is attached on each resume while the prompt is visible.
            v.switchLayout.setOnClickListener(new DebouncedClickListener(new PermissionClickListener(v)));
            TextView descText = (TextView) v.switchLayout.findViewById(R.id.text_desc);
            if (DeviceUtil2.isAndroid10OrLater()) {
                descText.setText(R.string.account_protection_accessibility_dialog_summary_response_with_filter_android10);
            } else {
                descText.setText(R.string.account_protection_accessibility_dialog_summary_response_with_filter_android10);
            }
        }
        // Runs on every resume, after the prompt's visibility has been decided.
        v.refreshUi(false);
        if (fromFeatureDemo) {
            guideChromeSetup();
            fromFeatureDemo = false;
        }
    }

    @Override
    public final void onStop() {
        Logger2.info(LOG_TAG, "onStop");
        super.onStop();
    }
}
