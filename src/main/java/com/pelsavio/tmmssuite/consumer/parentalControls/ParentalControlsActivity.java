/*
 * Hosts two swipeable tabs, an app-lock page and a website-filter page, and puts an unlock step in
 * front of them when started with the "pc_need_self_protection" extra. On each resume, once at
 * once and again 500 ms later through the handler, and on screen-on while resumed,
 * checkLockOnResume either runs an UnlockChecker in place or starts the lock-screen activity for a
 * result; both paths set the unlocked flag, which screen-off clears and saved instance state
 * carries across recreation. While no lock setting exists, successful unlocks are counted in
 * AppSettings, and once the count is 5 the next one opens a hint screen. That hint depends on the
 * lock-setting item's on-screen position, kept in a static array filled by layout listeners.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AppSettings;
import app.crash2.AccountUtils;
import com.pelsavio.tmmssuite.tracker.PageTracker;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import common.CommonUtils;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.AppLockSettingActivity;

public class ParentalControlsActivity extends TrackedActivity {
    private static final String TAG = LogTagUtil.getTag(ParentalControlsActivity.class);
    private TabPageIndicator tabIndicator = null;
    private ViewPager viewPager = null;
    private MenuCommonOperation menuHelper = null;
    /**
     * Filled by the adapter's getItem and keyed by page position (0 or 1), so it holds the latest
     * fragment instance created for each tab.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>(2);
    /**
     * Page the pager starts on in onCreate; 0 is the app-lock tab.
     */
    private int currentPage = 0;
    private NetworkJobManager jobManager = null;
    /**
     * Message code the handler turns into a checkLockOnResume call; onResume posts it with a 500
     * ms delay.
     */
    private static final int MSG_CHECK_ON_RESUME = 9999;
    private boolean unlocked = false; // unlocked since the screen was last turned off
    /**
     * Checker from the most recent startUnlock call; screen-off cancels it.
     */
    private UnlockChecker unlockChecker = null;
    private BroadcastReceiver eventReceiver = null;
    /**
     * True only between onResume and onPause, so a screen-on broadcast while the activity is
     * hidden starts no lock check.
     */
    private boolean resumed = false;

    /**
     * Created during construction, so it runs on the main thread's looper, the same thread as
     * onResume and the receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_ON_RESUME:
                    checkLockOnResume();
                    break;
            }
        }
    };
    /**
     * Static, so it is shared by every instance and kept across recreation within the process. It
     * holds the lock-setting view's screen x (shifted to its horizontal centre) and y. An x of 0
     * means no position has been captured yet.
     */
    public static int[] lockSettingPosition = new int[2];

    /**
     * Supplies the two tab fragments and their titles to the ViewPager; titles are passed in
     * already resolved from string resources.
     */
    private class LockPagerAdapter extends FragmentPagerAdapter {
        private String appLockTitle = null;
        private String webFilterTitle = null;

        public LockPagerAdapter(FragmentManager fm, String appLockTitle, String webFilterTitle) {
            super(fm);
            this.appLockTitle = appLockTitle;
            this.webFilterTitle = webFilterTitle;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
            // that position yet, so each call builds a fresh instance and records it in the
            // fragments map.
            Fragment fragment = null;

            if (position == 0) {
                fragment = new APPLockPageFragment();
            } else if (position == 1) {
                fragment = new WebsiteFilterPageFragment();
            }
            if (fragment != null)
                fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            // Positions 0 and 1 map straight to the two titles; a negative position gives -1 here
            // and falls through to "Error".
            switch (position % 2) {
                case 0:
                    title = appLockTitle;
                    break;
                case 1:
                    title = webFilterTitle;
                    break;
                default:
                    title = "Error";
            }
            return title;
        }
    }

    /**
     * Assigns the flags field outright rather than OR-ing it in, so after this call
     * FLAG_KEEP_SCREEN_ON is the only window flag set. An alpha of 0.0 makes the window invisible,
     * which the code does just before finishing or on back.
     */
    private void setWindowAlpha(float alpha) {
        Logger.a("ParentalControlsActivity setWindowAlpha alpha=" + alpha);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /*
     * start locking screen
     */
    private void startUnlock(String pkgname) {
        // Each call makes a new checker and drops the reference to any earlier one, so a
        // screen-off cancel reaches only the latest.
        unlockChecker = new UnlockChecker();        
        unlockChecker.init(pkgname, new UnlockChecker.UnlockListener() {
            @Override
            public void onUnlockSuccess(String pkgname, boolean donotkill) {
                Logger.a("ParentalControlsActivity onUnlockSuccess");
                unlocked = true;
                AppSettings.setLocking(false);
                // With donotkill set, a dialog about the pattern/PIN reset is shown on top of the
                // normal success handling.
                if (donotkill) {
                    showPinResetToast();
                }                
                // Counting runs only while no lock setting exists. Example: counts 0 through 4 are
                // each bumped by one; at 5 the hint is opened instead, and openHintLockSetting
                // moves the count to 6 once it can launch, which stops both branches.
                if (AppSettings.getLockSetting() == null) {
                    int attempted = AppSettings.getUnlockCount();
                    if (attempted < 5) {
                        AppSettings.setUnlockCount(attempted + 1);
                    } else if (attempted == 5) {
                        openHintLockSetting();                       
                    }
                }
            }
            @Override
            public void onUnlockFailed(String pkgname, int reason) {
                Logger.a("ParentalControlsActivity onUnlockFailed reason=" + reason);
                AppSettings.setLocking(false);
                // Only reason 1 hides and closes the activity; any other failure reason just
                // clears the locking flag and leaves the screen up.
                if (reason == 1) {
                    setWindowAlpha(0.0f);
                    finish();
                }
            }
        });
        unlockChecker.start();
    }

    private void openAppLockScreen(String pkgname) {
        Intent intent = new Intent();
        intent.setClass(this, APPLockScreenActivity.class);
        intent.putExtra("PKG_NAME", pkgname);
        // Request code 1 is the one onActivityResult matches to handle the lock screen's result
        // codes.
        this.startActivityForResult(intent, 1);
    }

    /**
     * If the lock-setting position is already known, the hint launches at once. Otherwise the
     * launch is put off to the next global layout, where the view can be measured first. Setting
     * the unlock count to 6 before launching keeps the hint from opening again.
     */
    private void openHintLockSetting() {
        if (lockSettingPosition[0] > 0) {
            AppSettings.setUnlockCount(6);
            Intent intent = new Intent(ParentalControlsActivity.this, HintLockSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ParentalControlsActivity.this.startActivity(intent);
        } else {
            try {
                final ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
                if (observer != null && observer.isAlive()) {
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { //global layout listener
                                @Override
                                public void onGlobalLayout() {
                                    // Another path may have raised the count past 5 before this
                                    // layout pass, in which case the listener only removes itself.
                                    if (AppSettings.getUnlockCount() > 5) {
                                        if (observer.isAlive())
                                            observer.removeGlobalOnLayoutListener(this);
                                    } else {   
                                        if (lockSettingPosition[0] == 0) {        
                                            View lockSetting = ParentalControlsActivity.this.findViewById(R.id.lock_setting);
                                            if (lockSetting != null) {
                                                lockSetting.getLocationOnScreen(lockSettingPosition);
                                                int xw = lockSetting.getWidth();
                                                // Example: a view whose left edge is at x=900 and
                                                // whose width is 120 gives 900 + 60 = 960, the
                                                // centre of the item.
                                                lockSettingPosition[0] = lockSettingPosition[0] + xw / 2;
                                            }
                                        }
                                        // If the view was not found, x stays 0 and nothing
                                        // launches; the listener is still removed and the count
                                        // stays 5, so the next counted unlock calls
                                        // openHintLockSetting again.
                                        if (lockSettingPosition[0] > 0) {
                                            AppSettings.setUnlockCount(6);
                                            Intent intent = new Intent(ParentalControlsActivity.this, HintLockSettingActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            ParentalControlsActivity.this.startActivity(intent);
                                        }
                                        if (observer.isAlive())
                                            observer.removeGlobalOnLayoutListener(this);
                                    }
                                }
                            });
                }
            } catch (Exception ex) {
                Logger.b("Failed to create ViewTreeObserver");
                ex.printStackTrace();
            }
        }
        
    }
    
    /**
     * One-shot listener that measures the lock-setting view after the first layout following
     * onCreate, so that a later hint can launch at once.
     */
    private void captureLockSettingPosition() {
        try {
            final ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();            
            if (observer != null && observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
           				View lockSetting = ParentalControlsActivity.this.findViewById(R.id.lock_setting);
           				if (lockSetting != null) {
           					lockSetting.getLocationOnScreen(lockSettingPosition);
           					int xw = lockSetting.getWidth();
           					lockSettingPosition[0] = lockSettingPosition[0] + xw / 2;
           				}
           				// Removing the listener keeps the measurement from repeating on every
           				// later layout pass.
           				if (observer.isAlive())
           					observer.removeGlobalOnLayoutListener(this);
                    }
                });
            }
        } catch (Exception ex) {
            Logger.b("Failed to create ViewTreeObserver");
            ex.printStackTrace();
        }
    }

    private void registerEventReceiver() {
        // The null check ensures only one receiver is registered per activity until
        // unregisterEventReceiver clears it.
        if (eventReceiver == null) {
            eventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) return;

                    Bundle bundle = intent.getExtras();
                    int frompage = 0;
                    if (bundle != null) {
                        // A missing extra, or no extras at all, leaves from_page at 0, which still
                        // lets account-creation success close the screen.
                        frompage = bundle.getInt("from_page", 0);
                    }

                    if (!TextUtils.isEmpty(action)) {
                        if (action.equals("com.tmmssuite.consumer.login.success")) {
                            finish();
                        } else if (action.equals("com.tmmssuite.consumer.createaccount.success")
                                && frompage != 114) {
                            finish();
                        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            if (resumed) {
                                checkLockOnResume();
                            }
                        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            // Screen-off ends the unlocked period and stops any unlock still
                            // running, so the next screen-on with the activity resumed asks for an
                            // unlock again.
                            unlocked = false;
                            if (unlockChecker != null) {
                                unlockChecker.cancel();
                            }
                            AppSettings.setLocking(false);
                       } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromPC.succ")) {
                        	// With no job result nothing happens here. Otherwise the result string
                        	// is parsed as a JSON array: a non-empty array is saved as the SSO
                        	// list and leads to SSO login; an empty array or unparsable text falls
                        	// through to plain login. The progress dialog is dismissed on both of
                        	// those paths.
                        	JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                        	if (jobResult != null) {
                        		String SSOlist = (String) jobResult.result;
                        		Log.d(TAG, "SSOList received, length: " + (SSOlist == null ? 0 : SSOlist.length()));
                                try {
                                	JSONArray array = new JSONArray(SSOlist);
									if (array.length() > 0) {		                        	
	                        			AppSettings.setSsoList(SSOlist);
	                        			CommonUtils.dismissProgressDialog();
	                        			openSsoLogin();
	                        			return;
									}
								} catch (JSONException e) {
									Log.d(TAG, "server returned wrong json format");
								}
                            	CommonUtils.dismissProgressDialog();
                    			openLogin();
                        	}
                        } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                        	// Any token-request error broadcast dismisses the progress dialog and
                        	// falls back to plain login.
                        	CommonUtils.dismissProgressDialog();
                			openLogin();
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tmmssuite.consumer.createaccount.success");
            filter.addAction("com.tmmssuite.consumer.login.success");
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromPC.succ");
            filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
            // The category is added to the filter; the receiver is registered in onCreate and
            // lives until onDestroy.
            filter.addCategory(this.getPackageName());

            registerReceiver(eventReceiver, filter);
        }
    }

    private void unregisterEventReceiver() {
        if (eventReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws, so the exception is
                // caught and logged instead.
                unregisterReceiver(eventReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field lets a later registerEventReceiver call register a fresh
            // receiver.
            eventReceiver = null;
        }
    }
    
    private void openLogin() {
        Intent intent = new Intent(this, Login.class);
        // Marks the login screen's origin with from_page 101, the same value openSsoLogin sends.
        intent.putExtra("from_page", 101);
        startActivity(intent);
    }  
    
    private void openSsoLogin() {
        Intent intent = new Intent(this, SsoLoginActivity.class);
        intent.putExtra("from_page", 101);
        startActivity(intent);
    }    

    /**
     * Runs only when the launching intent asked for self-protection, the user is logged in, no
     * unlock has happened since the last screen-off, and locking is not suppressed. The locking
     * flag is set before either path starts. With lock permission the check runs in place through
     * UnlockChecker; without it a separate lock-screen activity is started for a result.
     */
    private synchronized void checkLockOnResume() {
        Intent intent = this.getIntent();
        if (intent.getBooleanExtra("pc_need_self_protection", false)) {
            if (jobManager.isLogin() && !unlocked && !AppSettings.isLockSuppressed()) {
	            AppSettings.setLocking(true);
	            if (PermissionUtil.hasLockPermission(this)) {
	                startUnlock("com.pelsavio.tmms.pc");
	            } else {
	                openAppLockScreen("com.pelsavio.tmms.pc");
	            }
            }
        }
    }
    
    private void showPinResetToast() {
        AlertDialogBuilder builder;
        builder = new AlertDialogBuilder(this, R.style.Theme_Transparent_Dialog);
        builder.setMessage(R.string.pc_pattern_pin_reset_toast).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });               
        builder.create().show();
    }

    /**
     * Three outcomes: no network shows dialog 1016; a non-empty client token shows a progress
     * dialog and starts a credential query whose success broadcast the receiver handles; an empty
     * token goes straight to login.
     */
    public void queryCredentialFromPc() {
		if (!ActivityHelper.isNetworkAvailable(this)) { 
			this.showDialog(1016);
			return;
		}
		String accessToken = AccountUtils.getClientToken(getApplicationContext());
		if ( ! accessToken.equals("") ) {
			CommonUtils.showProgressDialog(this);
			NetworkJobManager njm = NetworkJobManager.getInstance(this);
			njm.startQueryCredentialWithClientToken(accessToken, "com.pelsavio.tmmssuite.QueryCredentialFromPC.succ");
		} else {
			openLogin();
		}    	
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.a("ParentalControlsActivity onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 100) {
                unlocked = true;
                if (AppSettings.getLockSetting() == null) {
                    int attempted = AppSettings.getUnlockCount();
                    if (attempted < 5) {
                        AppSettings.setUnlockCount(attempted + 1);
                    } else if (attempted == 5) {
                        openHintLockSetting();                       
                    }
                }
            } else if (resultCode == 102) {
                unlocked = true;
                showPinResetToast();
           } else if (resultCode == 101) {
                setWindowAlpha(0.0f);
                finish();
            }

            AppSettings.setLocking(false);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parental_controls_main);
        getSupportActionBar().setTitle(R.string.parental_controls);
        ActivityHelper.setupActivity(this);

        jobManager = NetworkJobManager.getInstance(getApplicationContext());
        if (jobManager == null) {
            // Finishing before registerEventReceiver leaves eventReceiver null, so the unregister
            // call in onDestroy does nothing.
            finish();
            return;
        }
        
        registerEventReceiver();

        menuHelper = new MenuCommonOperation(this);

        tabIndicator = (TabPageIndicator) findViewById(R.id.parental_controls_fragment_indicator);
        viewPager = (ViewPager) findViewById(R.id.parental_controls_fragment_vPager);
        LockPagerAdapter adapter = new LockPagerAdapter(getSupportFragmentManager(),
                getString(R.string.lock_app),
                getString(R.string.website_filter));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Each tab selection is tracked as a UI event, "AppLock" for page 0 and
                // "WebFilter" for page 1; any other position sends a null action.
                String action = null;
                switch (arg0) {
                    case 0:
                        action = "AppLock";
                        break;
                    case 1:
                        action = "WebFilter";
                        break;
                }
                Tracker.trackEvent(ParentalControlsActivity.this.getApplicationContext(), Tracker.UI_EVENT, ParentalControlsActivity.this
                        .getClass().getSimpleName(), action, 1);
            }
        });

        // The position is measured only while the hint can still appear, that is, no lock setting
        // exists and the count has not passed 5.
        if (AppSettings.getLockSetting() == null && AppSettings.getUnlockCount() <= 5) {
            captureLockSettingPosition();
        }

        // A fresh launch clears any stale locking flag; a recreated activity instead restores
        // whether it had already been unlocked.
        if (savedInstanceState == null) {
            AppSettings.setLocking(false);
        } else {
            unlocked = savedInstanceState.getBoolean("KEY_LOCK_EVER", false);
        }
        
        SharedPreferences sp = getSharedPreferences("premium_sharedprefs_summary", MODE_PRIVATE);
        long t = sp.getLong("key_pc", 0);
        // Stores the first time this screen was opened, in milliseconds since the epoch, only
        // while the stored value is 0. commit writes it synchronously.
        if (t == 0) {
            sp.edit().putLong("key_pc", new Date().getTime()).commit();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        android.app.AlertDialog dialog = null;
        // Only ids 110 and 1016 build a dialog, each with a single OK button that dismisses it;
        // any other id returns null.
        switch (id) {

            case 110:
                dialog = new AlertDialogBuilder(this)
                        .setTitle(R.string.remote_wipe_popup_title)
                        .setMessage(R.string.remote_wipe_popup_desc)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case 1016:
                dialog = new AlertDialogBuilder(this)
                        .setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.unable_connect_internet)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;                
        }
        return dialog;
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Both menus are inflated into the same menu; the lock_setting item they provide is the
        // view that the position capture measures.
        inflater.inflate(R.menu.app_lock_setting, menu);
        inflater.inflate(R.menu.main_page_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventReceiver();
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            // Hiding the window before the default back handling means nothing flashes while the
            // activity closes.
            setWindowAlpha(0.0f);
        }
        return super.onKeyDown(code, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.lock_setting:
            	Intent intent = new Intent(this, AppLockSettingActivity.class);
            	this.startActivity(intent);
            	break;
            default:
                // Any item other than lock_setting is handed to the shared menu helper.
                menuHelper.handleMenuItem(id);
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem lockButton = menu.findItem(R.id.lock_setting);

        // The lock-setting item is enabled, and shows its active icon, only while the user is
        // logged in.
        if (jobManager.isLogin()) {
            lockButton.setIcon(R.drawable.ico_password_switch);
            lockButton.setEnabled(true);
        } else {
            lockButton.setIcon(R.drawable.ico_password_switch_disabled);
            lockButton.setEnabled(false);
        }

        menuHelper.updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();          
        // Forces onPrepareOptionsMenu to run again so the lock item reflects the login state as it
        // is now.
        invalidateOptionsMenu();
        
        resumed = true;
        // Removing any pending check before posting a new one leaves at most one delayed check
        // queued, however often the activity resumes.
        handler.removeMessages(MSG_CHECK_ON_RESUME);
        handler.sendEmptyMessageDelayed(MSG_CHECK_ON_RESUME, 500);            
        checkLockOnResume();        
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored under "KEY_LOCK_EVER" and read back in onCreate, so an unlocked session survives
        // recreation.
        savedInstanceState.putBoolean("KEY_LOCK_EVER", unlocked);
    }    

    @Override
    protected void onStart() {
        super.onStart();
        // AppSettings is initialised here before the tracker setting is read for page timing.
        AppSettings.init(this);
        PageTracker.pageStart(AppSettings.getTrackerSetting());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The page-end event is always tagged with the "_AppLock" suffix, whichever tab is
        // showing.
        PageTracker.pageEnd(this, AppSettings.getTrackerSetting(),
                ParentalControlsActivity.class.getSimpleName() + "_AppLock");
    }
}
