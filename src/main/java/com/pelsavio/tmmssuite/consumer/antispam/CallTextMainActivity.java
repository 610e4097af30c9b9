/*
 * Hosts the call and text anti-spam screen: a status fragment and a tabbed setting fragment, both
 * declared in the layout. It implements the refresh and status callbacks of its child fragments
 * and forwards each one to CallTextSettingFragment's call or text refresh. The public onClick
 * passes a view first to the status fragment and then to the setting fragment, both treated as
 * ClickHandler. An options item with id 10010 opens the block/approve list screen. Its visibility
 * follows the SHOW_APPROVE_MENU value that CallTextSettingFragment writes on each tab change.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import android.view.Menu;
import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.core.sys.ContextProvider;
import com.pelsavio.tmmssuite.feature.FeatureSettings;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class CallTextMainActivity extends AntiSpamBaseActivity implements CallBlockFragment.RefreshListener
        , CallTextStatusFragment.StatusChangeListener, TextBlockFragment.BlockSettingsListener {
    private Fragment statusFragment;
    private Fragment settingFragment;
    private MenuCommonOperation menuManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calltext_main);

        menuManager = new MenuCommonOperation(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both fragments come from the layout by id. Later casts assume they are ClickHandler, and
        // the setting fragment a CallTextSettingFragment.
        statusFragment = fragmentManager.findFragmentById(R.id.status_fragment);
        settingFragment = fragmentManager.findFragmentById(R.id.setting_fragment);

        // The title depends on whether text blocking is supported on this device.
        if(FeatureSettings.isTextSupported()) {
            getSupportActionBar().setTitle(R.string.feature_call_text);
        } else {
            getSupportActionBar().setTitle(R.string.feature_call_text_kitkat);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // intentionally saves no state
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    public void onClick(View view) {
        // The status fragment gets the first chance. The setting fragment sees the view only when
        // the status fragment returns false.
        if (((ClickHandler)statusFragment).onClick(view)) {
            // status fragment handled click
            return;
        }
        ((ClickHandler)settingFragment).onClick(view);
    }
    
    /*
     * called when filter method or action changes
     */
    @Override
    public void refresh() {
        ((CallTextSettingFragment)settingFragment).refreshCallBlock();
    }
    
    @Override
    public void onCallBlockStatusChanged() {
        // A call-block status change reuses the same repaint as a filter-method change.
        refresh();
    }

    @Override
    public void onTextBlockStatusChanged() {
        refreshView();
    }

    @Override
    public void refreshView() {
        ((CallTextSettingFragment)settingFragment).refreshTextBlock();
    }
    
    /**
     * Looks the setting fragment up again by id and asks it for the pager's current position.
     */
    private int currentSettingTab() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CallTextSettingFragment fragment = (CallTextSettingFragment)fragmentManager.findFragmentById(R.id.setting_fragment);
        return fragment.currentTab();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 10010 is also used in onPrepareOptionsMenu and onOptionsItemSelected, so all three
        // have to agree.
        MenuItem approved_list = menu.add(0, 10010, 0, R.string.block_approve_list);
        approved_list.setIcon(R.drawable.btn_act_block_list)
                     .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        getMenuInflater().inflate(R.menu.main_page_menu, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuManager.updateMenuVisibility(menu);

        MenuItem item = menu.findItem(10010);
        // Written by CallTextSettingFragment's page listener, false on the history tab.
        // invalidateOptionsMenu there brings the menu back through this method.
        boolean show_approve = ContextProvider.getValue(PrefKeys.SHOW_APPROVE_MENU);
        item.setVisible(show_approve);

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case 10010:
            // Without CALL_PHONE, selecting the item does nothing.
            if (PermissionUtil.hasPermission((Context) this, "android.permission.CALL_PHONE")) {
                Intent intent = new Intent();
                intent.setClass(this, BWListActivity.class);
                // Tab 1 opens the list in text mode (101), and any other tab in call mode (100).
                // Without text support, tab 1 is history, where the item is hidden.
                if(currentSettingTab() == 1) {
                    intent.putExtra("call_text_block", 101);
                } else {
                    intent.putExtra("call_text_block", 100);
                }
                startActivity(intent);
            }
            break;
        default:
            menuManager.handleMenuItem(id);
            break;
        }
        // Returns true for every item, including those passed to menuManager.
        return true;
    }
    

}
