/*
 * Lists the lock types the user can pick for the app lock and marks the one that is stored. Each
 * list row is a map with "check", "password_type_text" and "lock_type" keys. onCreate builds the
 * rows and hands the activity to a SettingsListAdapter, and row taps go to an ItemClickListener.
 * onResume calls updateCheckedState with the current stored type and refreshes the adapter. A
 * fingerprint switch row is shown only when the device supports fingerprints, has one enrolled,
 * and can draw overlays.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page;

import com.pelsavio.tmmspersonal.R;

import app.debug.ItemClickListener;

import app.dialog2.SettingsListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.guide.listener.DebouncedClickListener;

import app.dialog2.FingerprintSwitchListener;

import app.crash2.AppAuthManager;

import app.permission.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.lock2.AppLockSettings;

import app.util.AppUtils;

import app.prefs.PrefsHolder;

public class AppLockSettingActivity extends TrackedActivity {

    /**
     * Lock type code for the plain password row; the PIN row uses 1 and the pattern row uses 2.
     */
    public static final int DEFAULT_LOCK_TYPE = 0;

    public SettingsListAdapter adapter = null;
    public ListView listView = null;
    /**
     * Row maps shared with the adapter, which reads the "check" flag and the text of each row.
     */
    public ArrayList items = null;
    public LinearLayout hintLayout = null;
    public LinearLayout lockSwitchLayout = null;
    public CheckBox enableCheckBox = null;

    /**
     * Sets "check" to true only on rows whose "lock_type" equals lockType and to false on all
     * others, including rows with no type. For example, lockType 2 marks only the pattern row.
     * Does nothing if the list has not been created.
     */
    public final void updateCheckedState(int lockType) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Integer type = (Integer)((Map)items.get(i)).get("lock_type");
                if (type != null && lockType == type) {
                    ((Map)items.get(i)).put("check", true);
                } else {
                    ((Map)items.get(i)).put("check", false);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwords_type_layout);
        getSupportActionBar().setTitle(R.string.password_type);

        listView = (ListView)findViewById(R.id.list);
        hintLayout = (LinearLayout)findViewById(R.id.switch_hint_layout);

        // When this hint is hidden, lockSwitchLayout and enableCheckBox stay null.
        if (!AppUtils.isFingerprintSupported() || !AppUtils.isFingerprintEnrolled() || !SystemUtils.canDrawOverlays(this)) {
            hintLayout.setVisibility(View.GONE);
        } else {
            lockSwitchLayout = (LinearLayout) findViewById(R.id.fingerprint_layout);
            enableCheckBox = (CheckBox) findViewById(R.id.checkbox);
            enableCheckBox.setChecked(PrefsHolder.isFingerprintEnabled());
            lockSwitchLayout.setOnClickListener(new DebouncedClickListener(new ClickAction(this, 5)));
            // The checkbox starts from the stored fingerprint preference, and later changes go
            // through the switch listener.
            enableCheckBox.setOnCheckedChangeListener(new FingerprintSwitchListener(1));
        }

        if (items == null) {
            items = new ArrayList();
        }

        int lockType = AppLockSettings.getLockType();
        Intent pendingIntent = AppAuthManager.pendingIntent;

        // The password row exists only when traditional auth is forced or OIDC is off. The list
        // therefore has two or three rows, and the position of each row depends on that setting.
        if (ABTest.forceTraditionalAuth() || !AppAuthManager.isOidcEnabled()) {
            Map<String, Object> item1 = new HashMap();
            // Each row is checked from the stored lock type as it is added; onResume later
            // recomputes these flags.
            item1.put("check", (lockType == DEFAULT_LOCK_TYPE));
            item1.put("password_type_text", getString(R.string.password));
            item1.put("lock_type", DEFAULT_LOCK_TYPE);
            items.add(item1);
        }

        Map<String, Object> item2 = new HashMap();
        item2.put("check", (lockType == 1));
        item2.put("password_type_text", getString(R.string.pin_code));
        item2.put("lock_type", 1);
        items.add(item2);

        Map<String, Object> item3 = new HashMap();
        item3.put("check", (lockType == 2));
        item3.put("password_type_text", getString(R.string.pattern));
        item3.put("lock_type", 2);
        items.add(item3);

        // The adapter receives the activity rather than the list, so it reads the rows through the
        // items field.
        adapter = new SettingsListAdapter(this, 2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this, 1));
    }

    @Override
    public final void onResume() {
        // The stored type is re-read on every resume, so a choice made on another screen shows up
        // on return.
        int lockType = AppLockSettings.getLockType();
        updateCheckedState(lockType);
        adapter.notifyDataSetChanged();


        // Only fingerprint support and enrollment are checked again here; a hidden hint is never
        // shown again from this method.
        if (!AppUtils.isFingerprintSupported() || !AppUtils.isFingerprintEnrolled()) {
            hintLayout.setVisibility(View.GONE);
        }

        super.onResume();

    }
}
