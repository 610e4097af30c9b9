/*
 * Hosts the Web Threat Protection screen, which holds a status fragment and a settings fragment.
 * It is the status fragment's OnStatusChangedListener and passes each status change on to the
 * settings fragment. The action bar carries a block/approve list item with id 10010, which opens
 * WtpBWListActivity. The settings fragment shows or hides that item through setShowBlockList.
 * Every other menu item is handed to MenuCommonOperation.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

public class WtpMainActivity extends TrackedActivity implements
        WtpStatusFragment.OnStatusChangedListener {

    private static final String logTag = LogTagUtil.getTag(WtpMainActivity.class);

    private WtpStatusFragment statusFragment;
    private WtpSettingFragment settingFragment;

    private MenuCommonOperation menuHelper;

    private boolean safeSurfEnabled;
    private boolean wifiCheckerEnabled;
    private WtpSettings wtpSettings;
    private boolean showBlockList = true;

    @Override
    public void onStatusChanged() {
        // The fragment is looked up by its container id rather than through the settingFragment
        // field, because that field is only assigned on first creation and stays null after a
        // recreation.
        WtpSettingFragment settingFrag = (WtpSettingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.wtp_setting_fragment);
        settingFrag.onCallStatusChanged();
    }

    public void setShowBlockList(boolean showBlockList) {
        this.showBlockList = showBlockList;
        // Invalidating the menu makes the framework call onPrepareOptionsMenu again, and that
        // method applies the new flag.
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(logTag, "onCreate");
        setContentView(R.layout.wtp_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.premium_wtp);

        menuHelper = new MenuCommonOperation(this);

        wtpSettings = WtpSettings.getInstance();
        safeSurfEnabled = wtpSettings
                .getBoolean(WtpSettings.KEY_WTP_ENABLED);
        wifiCheckerEnabled = wtpSettings
                .getBoolean(WtpSettings.KEY_SAFE_SURF_ENABLED);
        
        // Fragments are added only on first creation; on recreation the fragment manager restores
        // them, and adding them again would put two copies in each container.
        if (savedInstanceState == null) {
        	statusFragment = new WtpStatusFragment();
            settingFragment = new WtpSettingFragment();

            getSupportFragmentManager().beginTransaction()
            	.add(R.id.wtp_status_fragment, statusFragment)
            	.add(R.id.wtp_setting_fragment, settingFragment)
            	.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 10010 ties together this item, the branch in onOptionsItemSelected and the visibility
        // lookup in onPrepareOptionsMenu.
        menu.add(0, 10010, 0, R.string.block_approve_list)
            .setIcon(R.drawable.btn_act_block_list)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        getMenuInflater().inflate(R.menu.main_page_menu, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int choice = item.getItemId();
        switch (choice) {
        case 10010:
            Intent intent = new Intent();
            intent.setClass(this, WtpBWListActivity.class);
            // Both extras are passed to the list screen with the value 1.
            intent.putExtra("wtp_func_type", 1);
            intent.putExtra("wtp_list_type", 1);
            startActivity(intent);
            break;
        default:
            menuHelper.handleMenuItem(choice);
            break;
        }
        // Every item is reported as handled, including the ones delegated to menuHelper.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuHelper.updateMenuVisibility(menu);

        // findItem cannot miss here, because onCreateOptionsMenu always adds id 10010 before the
        // menu is prepared.
        MenuItem item = menu.findItem(10010);
        item.setVisible(showBlockList);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
