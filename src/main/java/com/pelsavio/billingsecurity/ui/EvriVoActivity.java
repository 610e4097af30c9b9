/*
 * Activity hosting a tabbed ViewPager, two clickable header layouts and an EvriVoCardHelper that
 * refreshes card state. When onActivityResult gets request code 1 and canRunProtection passes, it
 * sets waitingForCheck, may show a progress dialog and starts AppHelper's background init. Events
 * posted to EventBus then drive the next steps on the main thread, until action_appcheck_finish
 * stores results, refreshes the helper and dismisses the dialog. The activity registers with
 * EventBus at the end of onCreate and unregisters in onDestroy. Launches from a reminder
 * notification are tracked in both onCreate and onNewIntent.
 */
package com.pelsavio.billingsecurity.ui;

import app.receiver.MultiPageChangeListener;

import app.guide.listener.DebouncedClickListener;

import app.log.AppLog;

import app.log.AppGlobals;

import app.billing2.BillingAppHelper;

import app.billing2.AppHelper;

import app.billing2.AppLoadedEvent;


import common.CommonUtils;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.integrity.IntegrityHelper;

import app.sim.SimCheckTask;

import app.wifi.WifiProtectionChecker;

import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import app.evrivo.ui.EvriVoCardHelper;
import app.evrivo.ui.EvriVoPagerAdapter;
import app.evrivo.ui.EvriVoClickListener;

import app.prefs.PrefsHolder;

import app.util.AppUtils;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EvriVoActivity extends TrackedMenuActivity {
    public static final String TAG = AppLog.tagOf(EvriVoActivity.class);

    public final SparseArray fragments = new SparseArray();

    public com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator tabIndicator = null;
    public ValueAnimator animator = null;

    /**
     * Unregisters from EventBus, then removes every pending callback and message from the helper's
     * handler (a null token matches all). It also clears the helper's activity field, so queued
     * work can't reach this activity.
     */
    @Override public final void onDestroy() {
        AppLog.debug(TAG, "onDestroy");

        super.onDestroy();

        EventBus.getDefault().unregister(this);

        EvriVoCardHelper controller = this.controller;
        AppLog.debug(EvriVoCardHelper.logTag, "onDestroy");
        controller.handler.removeCallbacksAndMessages(null);
        controller.activity = null;


        this.fragments.clear();
        if (this.animator != null) {
            this.animator.cancel();
        }
    }

    @Override public final void onCreate(Bundle bundle) {
        AppLog.debug(TAG, "onCreate");

        super.onCreate(bundle);

        setContentView(2131558789);

        TelemetryCollectionManager.evriVoPageView();

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(2131887357);
        }

        Intent intent = getIntent();
        if(intent != null) {
            if(intent.getBooleanExtra("k_from_reminder", false)) {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackReminderNotiClick("pay_guard");
            }
        }

        firstLayout = (RelativeLayout) findViewById(2131363306);
        secondLayout = (RelativeLayout) findViewById(2131363305);
        bottomView = findViewById(2131363294);

        firstLayout.setOnClickListener(new DebouncedClickListener(new EvriVoClickListener(this, 0)));

        secondLayout.setOnClickListener(new DebouncedClickListener(new EvriVoClickListener(this, 1)));

        controller = new EvriVoCardHelper(this, false);

        viewPager = (ViewPager) findViewById(2131363304);

        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(3);
        EvriVoPagerAdapter evriVoPagerAdapter = new EvriVoPagerAdapter(this, getSupportFragmentManager());

        viewPager.setAdapter(evriVoPagerAdapter);

        this.tabIndicator = (com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator) findViewById(2131363302);
        this.tabIndicator.setViewPager(viewPager);
        this.tabIndicator.setOnPageChangeListener(new MultiPageChangeListener(this, 5));

        // The progress dialog is skipped only when BillingAppHelper's loadState is 2 and prompts
        // are enabled; in every other case it is shown.
        if (BillingAppHelper.getInstance().loadState == 2 && app.billing2.AppUtils.isPromptEnabled(this)) {
            // do nothing
        } else {
            CommonUtils.showProgressDialog(this);
        }

        // Registering last means no event is delivered before the views and the helper exist.
        EventBus.getDefault().register(this);
    }

    /**
     * After adding the shortcut, stores 4 under evrivo_prompt_time and hides both header layouts
     * (8 is View.GONE). Before Android O a toast is also shown.
     */
    public final void createShortcut() {
        AppUtils.addShortcut(this, new Intent(this, com.pelsavio.billingsecurity.ui.EvriVoShortCutActivity.class),
                getString(2131887707), 2131689477);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Toast.makeText(this, 2131886752, Toast.LENGTH_LONG).show();
        }
        PrefsHolder.prefs.putInt("evrivo_prompt_time", 4);
        this.firstLayout.setVisibility(8);
        this.secondLayout.setVisibility(8);
    }

    /**
     * Only request code 1 is handled; the result code and the returned data are ignored.
     */
    @Override public final void onActivityResult(int i, int i2, final Intent intent) {
        super.onActivityResult(i, i2, intent);

        switch (i) {
        case 1:
            if (app.billing2.AppUtils.canRunProtection(this)) {
                // Set before init starts, so finish events that arrive afterwards are acted on;
                // onMessageEvent ignores events while it is false.
                waitingForCheck = true;
                if (BillingAppHelper.getInstance().loadState == 2 && app.billing2.AppUtils.isPromptEnabled(this)) {
                    // do nothing
                } else {
                    CommonUtils.showProgressDialog(this);
                }

                AppHelper.getInstance().initInBackground(this);
            }
        }
    }


    public boolean waitingForCheck = false;

    public RelativeLayout firstLayout, secondLayout;

    public View bottomView;
    /**
     * Acts only while waitingForCheck is set. action_evrivo_wifi_check_finish continues the
     * checks, and action_safetynet_finish starts a SimCheckTask on a new thread.
     * action_appcheck_finish ends the sequence, and other names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppLoadedEvent event) {
        if (waitingForCheck) {
            String str = event.eventName;
            AppLog.info(TAG, "onMessageEvent: " + str);
            if (str.equals("action_evrivo_wifi_check_finish")) {
                // The getInstance result is discarded; continueChecks is called statically.
                AppHelper.getInstance();
                AppHelper.continueChecks(this);
                return;
            } else if (str.equals("action_safetynet_finish")) {
                AppHelper.getInstance();
                new Thread(new SimCheckTask(8)).start();
                return;
            } else if (str.equals("action_appcheck_finish")) {
                this.checkResult = WifiProtectionChecker.getWifiCheckResult(this);
                // hasRisk is simply the negation of isBasicIntegrity.
                if ((IntegrityHelper.isBasicIntegrity())) {
                    this.hasRisk = false;
                } else {
                    this.hasRisk = true;
                }

                EvriVoCardHelper evriVoCardHelper = this.controller;
                evriVoCardHelper.refreshState();

                CommonUtils.dismissProgressDialog();
                // Clearing the flag makes later events of any name ignored until another
                // request-code-1 result sets it again.
                this.waitingForCheck = false;
                return;
            } else {
                return;
            }
        }
    }

    public int checkResult = 0;
    public boolean hasRisk = false;
    public EvriVoCardHelper controller;

    public ViewPager viewPager = null;

    @Override public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent != null) {
            if(intent.getBooleanExtra("k_from_reminder", false)) {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackReminderNotiClick("pay_guard");
            }
        }
    }

    /**
     * Adds an untitled submenu with one item, id 1, and shows it as an action (2 is
     * SHOW_AS_ACTION_IF_ROOM).
     */
    @Override public final boolean onCreateOptionsMenu(Menu menu) {
        SubMenu subMenu = menu.addSubMenu("");
        subMenu.add(0, 1, 0, 2131888205);
        subMenu.getItem().setIcon(2131231397).setShowAsAction(2);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Item id 1 opens EvriVoPromptActivity and consumes the selection; any other id goes to the
     * superclass.
     */
    @Override public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        case 1:
            startActivity(new Intent(this, EvriVoPromptActivity.class));
            break;
        default:
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override public final void onResume() {
        super.onResume();


        // Re-read on every resume before the helper refreshes, so checkResult is current even
        // without a finished check sequence.
        this.checkResult = WifiProtectionChecker.getWifiCheckResult(this);
        controller.onResumeRefresh();

    }
}
