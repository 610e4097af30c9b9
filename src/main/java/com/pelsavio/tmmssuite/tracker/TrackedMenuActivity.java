package com.pelsavio.tmmssuite.tracker;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.menu.MenuCommonOperation;

/**
 * Base of the app's screens that show the action bar and its options menu; the screen tracking
 * comes from TrackedActivity, the status bar, app-lock and notification-click handling from
 * BaseAppCompatActivity. The menu set with setMainMenuId is shown and handled by
 * mMenuComOperation.
 */
public class TrackedMenuActivity extends TrackedActivity {
    public MenuCommonOperation mMenuComOperation;
    private int mainMenuId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMenuComOperation = new MenuCommonOperation(this);
    }

    public void setMainMenuId(int menuId) {
        mainMenuId = menuId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mainMenuId != 0) {
            getMenuInflater().inflate(mainMenuId, menu);
            mMenuComOperation.updateMenuVisibility(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mMenuComOperation.handleMenuItem(item.getItemId()) || super.onOptionsItemSelected(item);
    }
}
