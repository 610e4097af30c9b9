/*
 * Makes a plain PreferenceActivity use AppCompat's support action bar by passing content views,
 * menu inflation, title changes and lifecycle callbacks to one lazily created AppCompatDelegate,
 * and reports a Firebase screen view each time the screen resumes.
 */
package com.pelsavio.tmmssuite.tracker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Base of the settings screens: a PreferenceActivity with the support action bar (through
 * AppCompatDelegate), Up navigation and a screen-view event when it comes to the front.
 */
public abstract class BaseSherlockPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * Created on first use, so any forwarding method called before onCreate gets the same delegate
     * that onCreate later sets up; the null argument passes no AppCompatCallback.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so AppCompat's view factory is in place before any view
        // of this activity is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first start, so coming back from another screen logs
        // another screen view; FireBaseTracker may replace the class name with a registered screen
        // name.
        FireBaseTracker.getInstance(this).trackActivityStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item only finishes this activity, returning to whatever lies below it on the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void invalidateOptionsMenu() {
        // Goes only to the delegate, so the support action bar rebuilds its menu;
        // PreferenceActivity's own version is not called.
        getDelegate().invalidateOptionsMenu();
    }
}
