/*
 * Forwards a click on a menu item view to MainActivity.onOptionsItemSelected, passing the MenuItem
 * captured at construction, so the view click is handled like a standard menu selection.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.MenuItem;
import android.view.View;

public final class MainMenuItemClickListener implements View.OnClickListener {
    /**
     * Stored, but every branch of onClick makes the same call, so the value does not change the
     * outcome.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * The item passed to onOptionsItemSelected on every click; it is fixed for the listener's
     * lifetime.
     */
    public final MenuItem item;

    public MainMenuItemClickListener(MainActivity activity, MenuItem menuItem, int i) {
        this.kind = i;
        this.activity = activity;
        this.item = menuItem;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                MenuItem menuItem = this.item;
                int i = MainActivity.savedProgress;
                mainActivity.onOptionsItemSelected(menuItem);
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                MenuItem menuItem = this.item;
                int i = MainActivity.savedProgress;
                mainActivity.onOptionsItemSelected(menuItem);
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                MenuItem menuItem = this.item;
                int i = MainActivity.savedProgress;
                mainActivity.onOptionsItemSelected(menuItem);
                return;
            }
        }
    }
}
