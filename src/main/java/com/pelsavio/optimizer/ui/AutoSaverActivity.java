/*
 * Settings screen for the auto saver feature, backed by the ConnectionFeature singleton. onCreate
 * reads the screen-off and Wi-Fi-off times and their resume delays, shows them as summary texts,
 * and wires the auto saver and mobile-data checkboxes and five option rows to debounced listeners.
 * onCreateDialog builds four single-choice dialogs, each preselecting an item derived from those
 * cached values, plus one confirmation dialog. onResume re-reads the values, clears pendingSave
 * and enables or disables the option rows to match the auto saver checkbox; onPause calls
 * settings.save only when pendingSave has been set since then.
 */
package com.pelsavio.optimizer.ui;

import app.dialog.DialogButtonListener;

import app.receiver.DialogCancelListener;

import app.debug.ShowDialogTwoListener;
import app.debug.ShowDialogThreeListener;
import app.debug.MobileDataKeepListener;
import app.debug.ProxyClickListener;
import app.debug.AutoSaverDialogClick;
import app.debug.DialogDismissClick;
import app.debug.AutoSaverCheckClick;
import app.debug.AutoSaverRowClick;
import app.debug.AutoSaverShowDialog0Click;
import app.debug.AutoSaverShowDialog1Click;

import app.dialog2.DialogBuilder;

import app.guide.listener.DebouncedClickListener;

import app.lorvovia.LorvoViaSettings;

import app.settings.SettingsProvider;

import prefs.PrefStore;

import saver.ConnectionFeature;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class AutoSaverActivity extends TrackedActivity {
    public CheckBox autoSaverCheckBox;
    public TextView wifiResumeText;
    public TextView wifiOffText;
    public TextView screenOffText;
    public TextView screenResumeText;
    public CheckBox mobileDataCheckBox;
    /**
     * Integer.MAX_VALUE is a separate value for screenOffTime and wifiOffTime, with its own
     * summary text and its own list item.
     */
    public int screenOffTime;
    /**
     * Defaults to 15 when the MMKV key is absent, and the same holds for wifiResumeDelay.
     */
    public int screenResumeDelay;
    public int wifiOffTime;
    public int wifiResumeDelay;
    public ConnectionFeature settings;
    /**
     * Cleared on every resume; onPause saves only when it is true.
     */
    public boolean pendingSave;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131558758);
        getSupportActionBar().setTitle(2131888356);

        ConnectionFeature instance = ConnectionFeature.getInstance(getApplicationContext());
        this.settings = instance;
        this.screenOffTime = instance.getScreenOffTime();
        // The resume delays are read directly from the MMKV store behind each settings object, not
        // through a ConnectionFeature getter.
        this.screenResumeDelay = ((MMKV) ((LorvoViaSettings) this.settings.screenSettings).mmkv)
                .getInt("time_when_smart_screen_resume", 15);
        this.wifiOffTime = this.settings.getWifiOffTime();
        this.wifiResumeDelay = ((MMKV) ((SettingsProvider) this.settings.wifiSettings).mmkv)
                .getInt("time_when_smart_wifi_resume", 15);

        autoSaverCheckBox = (CheckBox) findViewById(2131362128);
        autoSaverCheckBox.setChecked(this.settings.isAutoSaverEnabled());
        autoSaverCheckBox.setOnClickListener(new DebouncedClickListener(new AutoSaverCheckClick(this)));

        ((RelativeLayout) findViewById(2131363540)).setOnClickListener(new DebouncedClickListener(new AutoSaverRowClick(this)));
        ((RelativeLayout) findViewById(2131363536)).setOnClickListener(new DebouncedClickListener(new AutoSaverShowDialog0Click(this)));

        screenOffText = (TextView) findViewById(2131364219);
        int screenOff = this.screenOffTime;
        // Three display cases: Integer.MAX_VALUE uses a string without a number, while 1 and every
        // other value use two different format strings filled with the value.
        if (screenOff == Integer.MAX_VALUE) {
            screenOffText.setText(2131888454);
        } else if (screenOff == 1) {
            int screenOff1 = screenOffTime;
            screenOffText.setText(getString(2131888452, screenOff1));
        } else {
            int screenOff1 = screenOffTime;
            screenOffText.setText(getString(2131888453, screenOff1));
        }

        ((RelativeLayout) findViewById(2131363537)).setOnClickListener(new DebouncedClickListener(new AutoSaverShowDialog1Click(this)));

        screenResumeText = (TextView) findViewById(2131364221);
        // Filled with the delay value, which is 15 when nothing is stored.
        screenResumeText.setText(getString(2131888456, screenResumeDelay));

        ((RelativeLayout) findViewById(2131363538)).setOnClickListener(new DebouncedClickListener(new ShowDialogTwoListener(this)));

        wifiOffText = (TextView) findViewById(2131364223);
        // Same three cases as the screen-off text, using the Wi-Fi strings.
        int wifiOff = this.wifiOffTime;
        if (wifiOff == Integer.MAX_VALUE) {
            wifiOffText.setText(2131888460);
        } else if (wifiOff == 1) {
            int length3 = wifiOffTime;
            wifiOffText.setText(getString(2131888458, length3));
        } else {
            int length3 = wifiOffTime;
            wifiOffText.setText(getString(2131888459, length3));
        }

        ((RelativeLayout) findViewById(2131363539)).setOnClickListener(new DebouncedClickListener(new ShowDialogThreeListener(this)));

        wifiResumeText = (TextView) findViewById(2131364225);
        wifiResumeText.setText(getString(2131888462, wifiResumeDelay));

        mobileDataCheckBox = (CheckBox) findViewById(2131362127);
        // Mobile-data keep counts as enabled when the key is missing.
        mobileDataCheckBox.setChecked(((MMKV) ((PrefStore) this.settings.mobileDataSettings).mmkv)
                .getBoolean("mobile_data_connection_keep_enable", true));
        mobileDataCheckBox.setOnClickListener(new DebouncedClickListener(new MobileDataKeepListener(this)));

        ((RelativeLayout) findViewById(2131363535)).setOnClickListener(new DebouncedClickListener(new ProxyClickListener(this)));

        TextView descriptionText = (TextView) findViewById(2131364218);
    }

    /**
     * Called once per id by the managed-dialog API, so each preselection below uses the cached
     * values from the first showDialog for that id.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        switch (id) {
            case 0:
                dialogBuilder.setTitle(2131888451);
                int definedItem = 0;
                // Screen-off time to list index: 2 gives 1, Integer.MAX_VALUE gives 2, and any
                // other value, 1 included, gives 0.
                switch (this.screenOffTime) {
                    case 2:
                        definedItem = 1;
                        break;
                    case Integer.MAX_VALUE:
                        definedItem = 2;
                        break;
                }

                dialogBuilder.setItems(2130903052, definedItem, new AutoSaverDialogClick(this, 0));
                dialogBuilder.setPositiveButton(2131886631, new DialogDismissClick(2));
                return dialogBuilder.create();
            case 1:
                dialogBuilder.setTitle(2131886375);
                int i13 = 0;
                // Resume delay to list index: 15 gives 1, 20 gives 2, and anything else gives 0.
                if (this.screenResumeDelay != 15) {
                    int i14 = this.screenResumeDelay;
                    if (i14 == 20) {
                        i13 = 2;
                    }
                } else {
                    i13 = 1;
                }
                dialogBuilder.setItems(2130903053, i13, new AutoSaverDialogClick(this, 1));
                dialogBuilder.setPositiveButton(2131886631, new DialogButtonListener(29));
                return dialogBuilder.create();
            case 2:
                dialogBuilder.setTitle(2131886374);
                int i15 = 0;
                // Wi-Fi-off time to list index: 3 gives 1, 5 gives 2, Integer.MAX_VALUE gives 3,
                // and any other value gives 0.
                switch (this.wifiOffTime) {
                    case 3:
                        i15 = 1;
                        break;
                    case 5:
                        i15 = 2;
                        break;
                    case Integer.MAX_VALUE:
                        i15 = 3;
                        break;
                }

                dialogBuilder.setItems(2130903056, i15, new AutoSaverDialogClick(this, 2));
                dialogBuilder.setPositiveButton(2131886631, new DialogDismissClick(0));
                return dialogBuilder.create();
            case 3:
                dialogBuilder.setTitle(2131886376);
                int i16 = 0;
                // Same mapping as the screen resume delay: 15 gives 1, 20 gives 2, otherwise 0.
                if (this.wifiResumeDelay != 15) {
                    if (this.wifiResumeDelay == 20) {
                        i16 = 2;
                    }
                } else {
                    i16 = 1;
                }

                dialogBuilder.setItems(2130903057, i16, new AutoSaverDialogClick(this, 3));
                dialogBuilder.setPositiveButton(2131886631, new DialogDismissClick(1));
                return dialogBuilder.create();
            case 4:
                // A message dialog without a list; its buttons use AutoSaverDialogClick with
                // selectors 5 and 4, and cancelling it runs DialogCancelListener with 3.
                dialogBuilder.setTitle(2131888463);
                dialogBuilder.setMessage(2131888443);
                dialogBuilder.setPositiveButton(2131886631, new AutoSaverDialogClick(this, 5));
                dialogBuilder.setNegativeButton(2131886841, new AutoSaverDialogClick(this, 4));
                dialogBuilder.cancelListener = new DialogCancelListener(this, 3);
                return dialogBuilder.create();
            default:
                return null;
        }
    }

    /**
     * Enables or disables the five option rows and the mobile-data checkbox together; the auto
     * saver checkbox itself stays enabled either way.
     */
    public final void setOptionsEnabled(boolean autoSaverChecked) {
        RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(2131363536);
        RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(2131363537);
        RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(2131363538);
        RelativeLayout relativeLayout4 = (RelativeLayout) findViewById(2131363539);
        RelativeLayout relativeLayout5 = (RelativeLayout) findViewById(2131363535);
        CheckBox checkBox = (CheckBox) findViewById(2131362127);

        if (autoSaverChecked) {
            relativeLayout1.setEnabled(true);
            relativeLayout2.setEnabled(true);
            relativeLayout3.setEnabled(true);
            relativeLayout4.setEnabled(true);
            relativeLayout5.setEnabled(true);
            checkBox.setEnabled(true);
            return;
        }

        relativeLayout1.setEnabled(false);
        relativeLayout2.setEnabled(false);
        relativeLayout3.setEnabled(false);
        relativeLayout4.setEnabled(false);
        relativeLayout5.setEnabled(false);
        checkBox.setEnabled(false);
    }

    @Override
    public final void onPause() {
        // Saving waits until the screen is paused, and happens only when a change was flagged
        // after the latest resume.
        if (pendingSave) {
            settings.save();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        pendingSave = false;

        // Refreshes the cached values that onCreateDialog uses for its preselections.
        screenOffTime = settings.getScreenOffTime();
        screenResumeDelay = ((MMKV) ((LorvoViaSettings) settings.screenSettings).mmkv)
                .getInt("time_when_smart_screen_resume", 15);
        wifiOffTime = settings.getWifiOffTime();
        wifiResumeDelay = ((MMKV) ((SettingsProvider) settings.wifiSettings).mmkv)
                .getInt("time_when_smart_wifi_resume", 15);

        // Runs after onCreate on each resume, so the rows' enabled state follows the auto saver
        // checkbox whenever the screen is shown.
        setOptionsEnabled(autoSaverCheckBox.isChecked());
    }
}
