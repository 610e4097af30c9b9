/*
 * Runs a dialog-sized shortcut screen. onCreate finds its views, wires three debounced click
 * listeners and then branches on the license state. After a qualifying onActivityResult it starts
 * a background refresh and sets awaitingResult. It then reacts to named AppLoadedEvents from
 * EventBus: two start further background work, and the app-check event stores the risk count and
 * integrity flag, refreshes the presenter and closes the progress dialog. onResume re-reads the
 * risk count. onDestroy unregisters from EventBus and releases the presenter, fragments and
 * animator.
 */
package com.pelsavio.billingsecurity.ui;

import app.guide.listener.DebouncedClickListener;

import app.log.AppLog;

import app.billing2.BillingAppHelper;
import app.billing2.AppHelper;
import app.billing2.AppLoadedEvent;

import common.CommonUtils;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.integrity.IntegrityHelper;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.evrivo.ui.EvriVoLauncherFragment;
import app.evrivo.ui.EvriVoFragment;
import app.evrivo.ui.EvriVoShortcutListener;
import app.evrivo.ui.ShortcutResetListener;
import app.evrivo.ui.EvriVoCardHelper;
import app.evrivo.ui.EvriVoListFragment;

import app.util.AppUtils;

import strings.StringUtils2;

import app.license.LicenseUtils;

import app.sim.SimCheckTask;

import app.wifi.WifiProtectionChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog-sized EvriVo shortcut screen. With an expired license it shows only the renewal panel
 * and creates no presenter or fragments. Otherwise it hosts the launcher fragment and prepares
 * settings and history fragments for showFragment.
 */
public class EvriVoShortCutActivity extends FragmentActivity {

    public static final String TAG = AppLog.getTag(EvriVoShortCutActivity.class);
    public TextView titleView;
    public Button actionButton;
    public TextView linkView;
    public TextView statusText;
    public View divider;
    public FrameLayout container;
    public ImageView backButton;
    public ImageView menuButton;
    public RelativeLayout networkLayout;
    public LinearLayout loginLayout;
    /**
     * This stays null when the license is expired, which is why onResume and onDestroy check it
     * before use.
     */
    public EvriVoCardHelper presenter;
    public EvriVoLauncherFragment mainFragment;
    public EvriVoFragment settingsFragment;
    public EvriVoListFragment historyFragment;
    /**
     * Re-read from WifiProtectionChecker.getWifiCheckResult on every resume and again on the
     * app-check event.
     */
    public int riskCount = 0;
    public boolean unprotected = false;
    /**
     * True only from a qualifying onActivityResult until the app-check event clears it. While it
     * is false, onMessageEvent ignores every event.
     */
    public boolean awaitingResult = false;
    public boolean visible = false;
    public ValueAnimator animator;

    /**
     * Makes the container visible, turns the menu button into a reset button and hides whichever
     * tagged fragments already exist, then adds or shows the requested one. The first request for
     * a type adds it to the container under its tag, and later requests find the tag and only show
     * the fragment. A fragment of neither type only gets the container and button changes, and
     * every existing tagged fragment stays hidden.
     */
    public static void showFragment(EvriVoShortCutActivity activity, Fragment fragment) {
        activity.container.setVisibility(0);
        activity.menuButton.setImageResource(2131230970);
        activity.menuButton.setOnClickListener(new DebouncedClickListener(new ShortcutResetListener(activity)));
        Fragment settingsFragment = activity.getSupportFragmentManager().findFragmentByTag("settings_fragment_tag");
        Fragment historyFragment = activity.getSupportFragmentManager().findFragmentByTag("history_fragment_tag");


        if (settingsFragment != null) {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            supportFragmentManager.getClass();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.hide(settingsFragment);
            transaction.commit();
        }

        if (historyFragment != null) {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            supportFragmentManager.getClass();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.hide(historyFragment);
            transaction.commit();
        }

        if (fragment instanceof EvriVoListFragment) {
            activity.titleView.setText(2131887709);
            if (historyFragment == null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = StringUtils2.newTransaction(supportFragmentManager, supportFragmentManager);
                transaction.add(2131362448, fragment, "history_fragment_tag");
                transaction.commit();
            } else if (fragment != null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                supportFragmentManager.getClass();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.show(fragment);
                transaction.commit();
            }
        }

        if (fragment instanceof EvriVoFragment) {
            activity.titleView.setText(2131887710);
            if (settingsFragment == null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = StringUtils2.newTransaction(supportFragmentManager, supportFragmentManager);
                transaction.add(2131362448, fragment, "settings_fragment_tag");
                transaction.commit();
            } else if (fragment != null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                supportFragmentManager.getClass();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.show(fragment);
                transaction.commit();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, and only when canRunProtection allows it.
        if (requestCode == 1 && app.billing2.AppUtils.canRunProtection(this)) {
            // Set before the refresh starts so that the AppLoadedEvents that follow are acted on
            // rather than ignored.
            awaitingResult = true;
            // Uses the same test as onCreate: the progress dialog is shown unless loadState is 2
            // and the prompt is enabled.
            if (BillingAppHelper.getInstance().loadState != 2 || !app.billing2.AppUtils.isPromptEnabled(this)) {
                CommonUtils.showProgressDialog(this);
            }
            AppHelper.getInstance().refreshInBackground(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Feature 1 is FEATURE_NO_TITLE. It comes after super.onCreate here but still before
        // setContentView, which is what window features require.
        requestWindowFeature(1);
        setContentView(2131558825);
        AppUtils.setupWindow(this);
        // Registration happens before the license branch, so onMessageEvent is live in both modes
        // and onDestroy always has a matching unregister.
        EventBus.getDefault().register(this);

        container = (FrameLayout) findViewById(2131362448);
        backButton = (ImageView) findViewById(2131363844);
        menuButton = (ImageView) findViewById(2131362601);
        titleView = (TextView) findViewById(2131364237);
        actionButton = (Button) findViewById(2131362014);
        linkView = (TextView) findViewById(2131363775);
        networkLayout = (RelativeLayout) findViewById(2131363007);
        loginLayout = (LinearLayout) findViewById(2131363011);
        statusText = (TextView) findViewById(2131363773);
        divider = findViewById(2131363294);

        // One listener class serves all three views, told apart by its second argument.
        backButton.setOnClickListener(new DebouncedClickListener(new EvriVoShortcutListener(this, 0)));
        actionButton.setOnClickListener(new DebouncedClickListener(new EvriVoShortcutListener(this, 1)));
        linkView.setOnClickListener(new DebouncedClickListener(new EvriVoShortcutListener(this, 2)));

        // In the expired mode, presenter, mainFragment, settingsFragment and historyFragment all
        // stay null, and only the renewal panel is shown.
        if (LicenseUtils.isLicenseExpired(this)) {
            networkLayout.setVisibility(0);
            // Visibility 8 is GONE, so the back button and login layout take no space.
            backButton.setVisibility(8);
            loginLayout.setVisibility(8);
            NetworkJobManager instance = NetworkJobManager.getInstance(this);
            String licenseStr;
            if (instance.isLogin() && LicenseUtils.isFreeLicense(instance)) {
                licenseStr = getResources().getString(2131888074);
                actionButton.setText(2131888074);
            } else {
                licenseStr = getResources().getString(2131888074);
                actionButton.setText(2131888074);
            }
            // The status text is a format resource with the license string put in by
            // String.format.
            String statusStr = String.format(getResources().getString(2131887708), licenseStr);
            statusText.setText(statusStr);
        } else {
            // The launcher fragment is committed into a different container from the one
            // showFragment uses. The settings and history fragments are only built here and stay
            // detached until showFragment adds them.
            presenter = new EvriVoCardHelper(this, true);
            mainFragment = new EvriVoLauncherFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its own Bundle with EXTRA_IS_SHORTCUT set to true.
            bundle.putBoolean("EXTRA_IS_SHORTCUT", true);
            mainFragment.setArguments(bundle);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.getClass();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(2131362465, mainFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();

            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean("EXTRA_IS_SHORTCUT", true);
            EvriVoFragment quickScanFragment = new EvriVoFragment();
            quickScanFragment.setArguments(settingsBundle);
            settingsFragment = quickScanFragment;

            Bundle historyBundle = new Bundle();
            historyBundle.putBoolean("EXTRA_IS_SHORTCUT", true);
            EvriVoListFragment history = new EvriVoListFragment();
            history.setArguments(historyBundle);
            historyFragment = history;

            if (BillingAppHelper.getInstance().loadState != 2 || !app.billing2.AppUtils.isPromptEnabled(this)) {
                CommonUtils.showProgressDialog(this);
            }
        }

        // Size the dialog window relative to the screen.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutAttr = getWindow().getAttributes();
        // The window is sized to 67% of screen height and 80% of width; on a 1080 by 2000 pixel
        // screen that gives 1340 by 864, and the int cast drops any fraction.
        layoutAttr.height = (int) (displayMetrics.heightPixels * 0.67);
        layoutAttr.width = (int) (displayMetrics.widthPixels * 0.8);
        getWindow().setAttributes(layoutAttr);
    }

    @Override
    public final void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // All pending handler callbacks and messages are removed and the presenter drops its
        // activity reference, so it no longer points at this destroyed activity.
        if (presenter != null) {
            AppLog.debug(EvriVoCardHelper.logTag, "onDestroy");
            presenter.handler.removeCallbacksAndMessages(null);
            presenter.activity = null;
        }

        // onDestroy is called directly on the fragment objects. The settings and history fragments
        // may never have been added to the fragment manager.
        if (mainFragment != null) {
            mainFragment.onDestroy();
        }

        if (settingsFragment != null) {
            settingsFragment.onDestroy();
        }

        if (historyFragment != null) {
            historyFragment.onDestroy();
        }

        if (animator != null) {
            animator.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppLoadedEvent event) {
        // Events that arrive while awaitingResult is false are dropped without logging.
        if (awaitingResult) {
            String eventType = event.eventName;
            AppLog.info(TAG, "onMessageEvent: ".concat(eventType));
            // Event names are compared exactly, and any other name does nothing.
            if (eventType.equals("action_evrivo_wifi_check_finish")) {
                AppHelper.getInstance().getClass();
                AppHelper.initInBackground(this);
            } else if (eventType.equals("action_safetynet_finish")) {
                AppHelper.getInstance().getClass();
                // SimCheckTask runs on a new plain thread that is not tied to this activity's
                // lifecycle.
                Thread thread = new Thread(new SimCheckTask(8));
                thread.start();
            } else if (eventType.equals("action_appcheck_finish")) {
                riskCount = WifiProtectionChecker.getWifiCheckResult(this);
                // unprotected is true exactly when basic integrity fails.
                if (IntegrityHelper.isBasicIntegrity()) {
                    unprotected = false;
                } else {
                    unprotected = true;
                }
                presenter.refreshState();
                // Clearing awaitingResult after the dialog closes ends the sequence; later events
                // are ignored until the next qualifying activity result.
                CommonUtils.dismissProgressDialog();
                awaitingResult = false;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The risk count is re-read on every resume, even in the expired mode, while the presenter
        // refresh runs only when a presenter exists.
        riskCount = WifiProtectionChecker.getWifiCheckResult(this);
        if (presenter != null) {
            presenter.onResumeRefresh();
        }
    }
}
