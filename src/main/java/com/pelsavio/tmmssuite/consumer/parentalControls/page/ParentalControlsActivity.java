/*
 * Hosts the two app protection tabs, app lock and parental control, inside a ViewPager with a tab
 * indicator. onCreate checks for the three required views and keeps them in a NetworkCacheHandler
 * used as a view holder. It then registers a receiver for login and credential broadcasts and
 * disables the children of the root layout. ViewCallback's onShow and onHide switch those children
 * between clickable and not. startLoginFlow picks between a credential query, SSO and the normal
 * login, depending on network, token and stored accounts. The options menu shows a settings item
 * that is enabled only while signed in.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page;

import com.pelsavio.tmmspersonal.R;

import app.dialog.LayoutPositionListener;

import app.log.Logger2;

import app.menu.MenuCommonOperation;

import common.CommonUtils;

import app.net.NetworkCacheHandler;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.ScreenStateReceiver;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.uicomponent.ChildClickableLinearLayout;

import app.lock.ui.EmptyPageChangeListener;

import app.crash2.AccountUtils;

import java.util.ArrayList;
import java.util.Date;

import app.lock2.AppLockSettings;

import app.ui.fingerprint.ViewCallback;

import app.util.AppUtils;

import app.tutorial.ViewFinder;

import app.teltebex.ui.PageAdapter;

import app.dialog2.DialogBuilder;

public class ParentalControlsActivity extends TrackedActivity implements ViewCallback {
    public static final String LOG_TAG;
    /**
     * Shared with HintLockSettingActivity, which reads index 0 as the horizontal position of the
     * hint hole.
     */
    public static final int[] holeLocation;

    static {
        LOG_TAG = Logger2.makeTag(ParentalControlsActivity.class);
        holeLocation = new int[2];
    }
    public MenuCommonOperation optionsMenuHandler = null;
    public final SparseArray cachedPages = new SparseArray<>(2);
    public NetworkJobManager jobManager = null;
    public ScreenStateReceiver receiver = null;
    /**
     * The holder's store field is the root layout, index is the tab indicator, and target is the
     * pager.
     */
    public NetworkCacheHandler viewHolder;

    /**
     * Without a network, this shows dialog 1016 and stops. Otherwise the order is: a non-empty
     * client token starts a credential query; failing that, existing accounts go to SSO login;
     * with neither, the normal login starts. Both login screens use request code 101.
     */
    public final void startLoginFlow() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showDialog(1016);
            return;
        }
        final String clientToken = AccountUtils.getClientToken(getApplicationContext());
        ArrayList accountList = AccountUtils.getAccountList(getApplicationContext());
        // The token is compared with equals, so getClientToken must not return null.
        if (!clientToken.equals("")) {
            CommonUtils.showProgressDialog(this);
            NetworkJobManager nm = NetworkJobManager.getInstance(this);
            // Completion arrives as this broadcast action, which the receiver registered in
            // onCreate listens for.
            nm.startQueryCredentialWithClientToken(clientToken, "com.pelsavio.tmmssuite.QueryCredentialFromPC.succ");
        } else if (!accountList.isEmpty()) {
             SsoLoginActivity.start(101, this);
        } else {
            CommonUtils.startLogin(101, this);
        }
    }

    /**
     * The holder cast assumes onCreate has already stored the root layout.
     */
    public final void setChildClickableEnabled(boolean enabled) {
        ((ChildClickableLinearLayout) viewHolder.store).setChildClickable(enabled);
        Logger2.debug("ParentalControlsActivity enabled=" + enabled);
    }

    @Override
    public final void onShow() {
        setChildClickableEnabled(true);
    }

    @Override
    public final void onHide() {
        setChildClickableEnabled(false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug("ParentalControlsActivity onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        Logger2.debug("ParentalControlsActivity setWindowAlpha alpha=" + 0.0f);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // This assigns the flags instead of adding to them, so every other window flag is cleared
        // before the window is made fully transparent.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.alpha = 0.0f;
        getWindow().setAttributes(layoutParams);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.parental_controls_view, null, false);
        ChildClickableLinearLayout layout2 = (ChildClickableLinearLayout)rootView;
        // Tracks which view is being looked up, so the exception below names the first one that is
        // missing.
        int id = R.id.pager_indicaor;
        TabPageIndicator tabPageIndicator = (TabPageIndicator)ViewFinder.findChildViewById(R.id.pager_indicaor, rootView);
        if (tabPageIndicator != null) {
            id = R.id.pager_layout;
            // If the pager is absent, id is pager_layout at this point and the error message names
            // it.
            ViewPager viewPager = (ViewPager)ViewFinder.findChildViewById(R.id.pager_layout, rootView);
            if (viewPager != null) {
                id = R.id.premium_layout;
                LinearLayout layout1 = (LinearLayout)ViewFinder.findChildViewById(R.id.premium_layout, rootView);
                if (layout1 != null) {
                    NetworkCacheHandler botHandler = new NetworkCacheHandler();
                    botHandler.store = layout2;
                    botHandler.index = tabPageIndicator;
                    botHandler.target = viewPager;
                    viewHolder = botHandler;
                    setContentView(layout2);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(R.string.app_protection);
                    }

                    AppUtils.setupWindow(this);
                    jobManager = NetworkJobManager.getInstance(getApplicationContext());
                    if (jobManager == null) {
                        // Without the manager the screen cannot work, so it closes before the
                        // receiver or the pager are set up.
                        finish();
                        return;
                    }

                    if (jobManager.isLogin()) {
                        setChildClickableEnabled(false);
                    }

                    if (receiver == null) {
                        // Created only if no receiver exists yet; onDestroy unregisters it and
                        // sets it back to null.
                        receiver = new ScreenStateReceiver(this, 2);
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.tmmssuite.consumer.createaccount.success");
                        filter.addAction("com.tmmssuite.consumer.login.success");
                        filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromPC.succ");
                        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
                        Logger2.registerReceiver(this, receiver, filter);
                    }

                    optionsMenuHandler = new MenuCommonOperation(this);
                    NetworkCacheHandler handler = viewHolder;
                    TabPageIndicator indicator = (TabPageIndicator)handler.index;
                    ViewPager pager = (ViewPager) handler.target;
                    // The adapter gets the two tab titles and a page count of 2.
                    PageAdapter adapter = new PageAdapter(this,
                            getSupportFragmentManager(),
                            getString(R.string.app_lock),
                            getString(R.string.parental_control),
                            2);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(0);
                    indicator.setViewPager(pager);
                    indicator.setOnPageChangeListener(new EmptyPageChangeListener());

                    Object appLockCredential = AppLockSettings.prefs.decodeString("app_lock_credential", null);

                    // If no credential is stored under "app_lock_credential", a layout listener is
                    // added with code 3.
                    if (appLockCredential == null) {
                        try {
                            ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
                            if (vto != null && vto.isAlive()) {
                                vto.addOnGlobalLayoutListener(new LayoutPositionListener(this,vto,3));
                            }
                        } catch (Exception e) {
                            Logger2.error("Failed to create ViewTreeObserver");
                            e.printStackTrace();
                        }
                    }

                    MMKV prefs = PremiumFeaturesActivity.premiumPrefs;
                    // Records the time of the first visit only once: a stored zero means the time
                    // was never set.
                    if (prefs.getLong("key_pc",0) == 0) {

                        Date now = new Date();
                        prefs.putLong("key_pc", now.getTime());

                    }

                    // Reached on every successful path, so the children always start disabled and
                    // become clickable only through onShow.
                    setChildClickableEnabled(false);
                    return;
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        // Thrown when any required view is missing; the message names that view.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        // Creates dialogs only for codes 110 and 1016; any other code returns null and no dialog
        // is shown.
        switch (id) {
            case 110:
                DialogBuilder dialog = new DialogBuilder(this);
                dialog.setTitle(R.string.no_login_title);
                dialog.setMessage(R.string.no_login_body);
                dialog.setNegativeButton(R.string.ok_button, new ActionClickListener(13));
                return dialog.create();

            case 1016:
                DialogBuilder dialog2 = new DialogBuilder(ParentalControlsActivity.this);
                dialog2.setTitle(R.string.no_internet_connection);
                dialog2.setMessage(R.string.cannot_load_due_network_connection);
                dialog2.setNegativeButton(R.string.ok_button,  new ActionClickListener(14));
                return dialog2.create();

            default:
                return null;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options_menu, menu);
        menuInflater.inflate(R.menu.common_options, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            try {
                // Failures while unregistering are caught, so the activity is still destroyed and
                // the field is still cleared.
                AppUtils.unregisterReceiver(this, receiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            receiver = null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The settings item opens the lock type screen, and every other item goes to the shared
        // menu handler. Either way the selection counts as handled.
        if (itemId == R.id.applock_settings) {
            startActivity(new Intent(this, AppLockSettingActivity.class));
        } else {
            optionsMenuHandler.handleMenuItem(itemId);
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.applock_settings);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the item stays in the action bar.
        item.setShowAsAction(2);
        // jobManager is non-null here because onCreate finishes the activity when it is null.
        if (jobManager.isLogin()) {
            item.setIcon(R.drawable.ic_settings_white);
            item.setEnabled(true);
        } else {
            item.setIcon(R.drawable.ic_settings_light_white);
            item.setEnabled(false);
        }

        optionsMenuHandler.updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Causes onPrepareOptionsMenu to run again, so the settings item follows the current login
        // state.
        invalidateOptionsMenu();
    }
}
