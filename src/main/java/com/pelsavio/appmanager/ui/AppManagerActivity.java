/*
 * Shows a tabbed app manager screen: a usage tab always, plus an installers tab when external
 * storage is mounted or on API 23 and later. onCreate fills tabDescriptors and tabFragments in
 * matching order, wires them to the ViewPager and tab indicator, then picks the starting tab from
 * the intent. onResume launches the first-use tips once tipsHolePosition holds an x position,
 * shows a banner when usage access is missing, and badges the second tab when storage access is
 * missing. The static tips fields and AppManagerTipsActivity.instance are shared with the tips
 * activity, which onDestroy finishes.
 */
package com.pelsavio.appmanager.ui;

import com.pelsavio.tmmspersonal.R;

import androidx.appcompat.app.ActionBar;
import app.receiver.ClickDispatcher;
import app.log.Logger2;
import app.guide.listener.DebouncedClickListener;
import app.menu.MenuCommonOperation;
import app.crash.AppApkFragment;
import app.crash.AppPagerAdapter;
import app.crash.AppUsageFragment;
import app.crash.TabInfo;
import app.crash.ViewPositionListener;
import app.permission.util.SystemUtils;
import app.prefs.PrefsHolder;
import ui.tabs.IndicatorTabView;
import app.dispatch.TaskRunner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesActivity;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.ArrayList;
import java.util.Date;

public class AppManagerActivity extends TrackedActivity {
  /**
   * Ordered tab definitions; a descriptor's index is its page position in the pager.
   */
  public final ArrayList<TabInfo> tabDescriptors = new ArrayList<TabInfo>();
  /**
   * Fragments created in onCreate, one per descriptor and in the same order.
   */
  public final ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();
  public TabPageIndicator tabIndicator;

  public AppPagerAdapter pagerAdapter;
  public ViewPager viewPager;
  public ActionBar actionBarWrapper;

  public MenuCommonOperation menuController;
  public Menu menuMain;

  public RelativeLayout permissionBanner;

  /**
   * Static, so it is shared with AppManagerTipsActivity, where a value above 0 selects the custom
   * hole drawing.
   */
  public static int tipsStatus = 0;
  /**
   * Static; index 0 is the hole x position that the tips activity draws, and onResume launches the
   * tips only when it is above 0.
   */
  public static final int[] tipsHolePosition = new int[2];


  /**
   * A missing intent or an out-of-range tab_tag falls back to page 0; with two tabs, tab_tag 5 or
   * -1 both select page 0 while 1 selects page 1.
   */
  public final void selectTabFromIntent(Intent intent) {
    if (intent == null) {
      viewPager.setCurrentItem(0);
      return;
    }

    int tabIndex = intent.getIntExtra("tab_tag", 0);
    if (0 > tabIndex || tabIndex >= tabDescriptors.size()) {
      viewPager.setCurrentItem(0);
    } else {
      viewPager.setCurrentItem(tabIndex);
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    // A reused activity picks its tab again from the newly delivered intent.
    selectTabFromIntent(intent);
  }

  @Override
  public final void onCreate(Bundle state) {
    super.onCreate(state);
    this.setContentView(R.layout.app_manager_view);
    menuController = new MenuCommonOperation(AppManagerActivity.this);
    // Set top left window title
    actionBarWrapper = this.getSupportActionBar();
    actionBarWrapper.setTitle(R.string.app_manager_title);
    actionBarWrapper.setDisplayHomeAsUpEnabled(true);
    // Build tabs
    tabDescriptors.add(new TabInfo(AppUsageFragment.class, AppManagerActivity.this.getString(R.string.app_manager_tab_usage)));
    // Is external storage mounted
    String storageState = Environment.getExternalStorageState();
    // True when external storage is mounted read-write or read-only; no permission is checked
    // here.
    boolean hasStoragePermission = (Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState));
    // From API 23 the installers tab is always added, and missing storage access is handled later
    // through the badge and the permission result.
    if (hasStoragePermission || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      tabDescriptors.add(new TabInfo(AppApkFragment.class, AppManagerActivity.this.getString(R.string.app_installers_title)));
    } else {
      // Before API 23 with storage unmounted there is no installers tab, so the stored installer
      // count and size are reset to zero.
      PrefsHolder.prefs.putInt("app_man_apk_num", 0);
      PrefsHolder.prefs.putLong("app_man_apk_size", 0L);
    }
    // Set fragment loader for view pager
    pagerAdapter = new AppPagerAdapter(AppManagerActivity.this, tabDescriptors, tabFragments);
    viewPager = this.findViewById(R.id.app_manager_pager);
    // Page limit equals the tab count, so every page stays alive; with two tabs the limit is 2.
    viewPager.setOffscreenPageLimit(tabDescriptors.size());
    viewPager.setAdapter(pagerAdapter);
    // Load all page fragments
    for (TabInfo tabInfo : tabDescriptors) {
      // Each fragment is created by class name with no arguments, so its index matches its
      // descriptor.
      Fragment frag = Fragment.instantiate(AppManagerActivity.this, tabInfo.fragmentClass.getName(), null);
      tabFragments.add(frag);
    }
    // Setup tab indicator
    tabIndicator = this.findViewById(R.id.app_manager_tab);
    tabIndicator.setViewPager(viewPager);

    // The pager adapter also serves as the indicator's page change listener.
    tabIndicator.setOnPageChangeListener(pagerAdapter);
    viewPager.setCurrentItem(0);
    // Hide tab indicator if having one tab only
    if (tabDescriptors.size() == 1) {
      // Only one tab exists when storage is unmounted before API 23.
      tabIndicator.setVisibility(View.GONE);
    }
    // Set permission banner
    permissionBanner = (RelativeLayout) this.findViewById(R.id.app_manager_permission);
    // The banner stays hidden until onResume finds usage access missing; clicks go through
    // ClickDispatcher mode 4 behind a debounce.
    permissionBanner.setVisibility(RelativeLayout.GONE);
    permissionBanner.setOnClickListener(new DebouncedClickListener(new ClickDispatcher(AppManagerActivity.this, 4)));
    // Select page determined by incoming intent
    selectTabFromIntent(AppManagerActivity.this.getIntent());
    // On first use, watch the layout to place the tips
    if (PrefsHolder.prefs.getBoolean("is_app_man_first_use", true)) {
      try {
        View rootView = this.getWindow().getDecorView();
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // addOnGlobalLayoutListener throws IllegalStateException on an observer that is no longer
        // alive, hence the check; mode 0 marks this activity as the caller.
        if (null != vto && vto.isAlive()) {
          vto.addOnGlobalLayoutListener(new ViewPositionListener(AppManagerActivity.this, vto, rootView, 0));
        }
      } catch (Exception e) {
        Logger2.info("Failed to create ViewTreeObserver");
        e.printStackTrace();
      }
    }
    // Record the time of first use
    MMKV pp = PremiumFeaturesActivity.premiumPrefs;
    // Zero means no timestamp is stored; the first visit records the current epoch milliseconds
    // and later visits keep it.
    if (pp.getLong("key_app_manager", 0) == 0) {
      pp.putLong("key_app_manager", new Date().getTime());
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater mi = getMenuInflater();
    mi.inflate(R.menu.common_menu, menu);
    // Common items are inflated first; the menu is kept for updateMenuIcons and
    // onPrepareOptionsMenu.
    mi.inflate(R.menu.app_manager_menu, menu);
    this.menuMain = menu;
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The four tab item ids fall through to the superclass; every other id goes to menuController
    // and is reported as handled.
    switch (id) {
      case R.id.menu_app_manager_tab1:
      case R.id.menu_app_manager_tab2:
      case R.id.menu_app_manager_tab3:
      case R.id.menu_app_manager_tab4:
        break;
      default:
        menuController.handleMenuItem(id);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Set menu item showAsAction and icon
   */
  public final void updateMenuIcons(int tabIndex, boolean isAccent) {
    // tabIndex is compared with menu resource ids, so the caller passes the id of the item to
    // highlight, not a page position; that item gets the accent or dark icon and the others the
    // plain one.
    if (null != menuMain) {
      Integer[] menuIds = {R.id.menu_app_manager_tab1, R.id.menu_app_manager_tab4, R.id.menu_app_manager_tab3, R.id.menu_app_manager_tab2};
      for (int i = 0; i < menuIds.length; i++) {
        int menuId = menuIds[i];
        boolean isCurrentTab = (tabIndex == menuId);
        Menu theMenu = this.menuMain;
        if (null != theMenu) {
          MenuItem item = theMenu.findItem(menuId);
          if (null != item) {
            // Set action and icon
            item.setShowAsAction((MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT));
            if (isCurrentTab) {
              int selectedMenuId = isAccent ? R.drawable.ic_action_changetabs_accent : R.drawable.ic_action_changetabs_dark;
              item.setIcon(selectedMenuId);
            } else {
              item.setIcon(R.drawable.ic_action_changetabs);
            }
          }
        }
      }
    }
  }

  /**
   * Called by the framework to refresh menu items after invalidateOptionsMenu.
   */
  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // Uses menuMain rather than the parameter; it is set in onCreateOptionsMenu, which the
    // framework calls before this method.
    MenuItem menuItem = menuMain.findItem(R.id.menu_search_refresh);
    if (null != menuItem) {
      menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    // menuController decides which items in the passed menu are visible.
    menuController.updateMenuVisibility(menu);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Launch first-use tips
    if (PrefsHolder.prefs.getBoolean("is_app_man_first_use", true)) {
      // The tips start only after a hole x position above 0 is recorded; CLEAR_TOP reuses an
      // existing tips instance instead of stacking another one.
      if (tipsHolePosition[0] > 0) {
        Intent tipsIntent = new Intent(this, AppManagerTipsActivity.class);
        tipsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(tipsIntent);
      }
    }
    // Is usage access permitted
    int sdkVersion = Build.VERSION.SDK_INT;
    boolean hasUsagePermission = true;
    // Below API 26 usage access is taken as granted; only API 26 and later query it.
    if (Build.VERSION_CODES.O <= sdkVersion) {
      hasUsagePermission = SystemUtils.hasUsageStatsAccess(this);
    }
    // When access is missing, the banner shows the usage prompt and becomes clickable, routing
    // through the ClickDispatcher set in onCreate.
    if (!hasUsagePermission) {
      TextView tipsView = this.permissionBanner.findViewById(R.id.app_manager_permission_prompt);
      tipsView.setText(R.string.app_manager_permision_usage_tip);
      this.permissionBanner.setVisibility(RelativeLayout.VISIBLE);
      this.permissionBanner.setClickable(true);
    } else {
      this.permissionBanner.setVisibility(RelativeLayout.GONE);
    }
    // On API 23+ onCreate always adds the installers tab, so child 1 of the tab layout is that
    // tab; it gets a top badge until storage access is granted.
    if (Build.VERSION_CODES.M <= sdkVersion) {
      if (SystemUtils.hasStorageAccess(this)) {
        ViewGroup tabs = tabIndicator.tabLayout;
        if (1 <= tabs.getChildCount()) {
          IndicatorTabView root = (IndicatorTabView) tabs.getChildAt(1);
          root.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          return;
        }
      } else {
        ViewGroup tabs = tabIndicator.tabLayout;
        if (1 <= tabs.getChildCount()) {
          IndicatorTabView root = (IndicatorTabView) tabs.getChildAt(1);
          root.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stat_notify_green_small, 0, 0);
        }
      }
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only handle tab 1 (app install tab)
    AppApkFragment apkFragment = (AppApkFragment) this.getSupportFragmentManager().getFragments().get(1);
    // Only request code 100 is handled, and only when a fragment is found at index 1.
    if (null == apkFragment || requestCode != 100) {
      return;
    }
    // Any denied result shows the prompt and stops; an empty grantResults array skips the loop and
    // counts as granted.
    for (int grant : grantResults) {
      if (PackageManager.PERMISSION_GRANTED != grant) {
        apkFragment.showPermissionPrompt();
        return;
      }
    }
    // After every grant, the list is shown, data loads and the fragment is marked as granted.
    apkFragment.showAppList();
    apkFragment.loadData();
    apkFragment.permissionGranted = true;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Run the follow-up task 2 seconds after the request returns
    Logger2.info("requestCode: " + requestCode + ", resultCode: " + resultCode);
    // Only code 12032 schedules TaskRunner mode 11; the Handler is bound to the main thread's
    // looper, and other codes do nothing.
    switch (requestCode) {
      case 12032:
        Handler handler = new Handler();
        handler.postDelayed(new TaskRunner(AppManagerActivity.this, 11), 2000);
        break;
      default:
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    String tipsTag = AppManagerTipsActivity.logTag;
    // Fully close AppManagerTipsActivity if it is still open
    synchronized (AppManagerTipsActivity.class) {
      if (null != AppManagerTipsActivity.instance && !AppManagerTipsActivity.instance.isFinishing()) {
        AppManagerTipsActivity.instance.finish();
      }
      AppManagerTipsActivity.instance = null;
    }
  }
}
