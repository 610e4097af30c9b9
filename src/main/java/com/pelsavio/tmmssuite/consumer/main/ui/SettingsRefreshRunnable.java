/*
 * Wraps a call to settings.refreshAkPreference() in a Runnable so it can be posted or run later.
 * Every mode value, whether 0, 1 or anything else, calls that same method, so the mode does not
 * change the behaviour.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

public final class SettingsRefreshRunnable implements Runnable {
    public final int mode;
    public final AccountSettingsHelper settings;

    public SettingsRefreshRunnable(AccountSettingsHelper settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void run() {
        AccountSettingsHelper settings = this.settings;
        switch (mode) {
            case 0:
                settings.refreshAkPreference();
                return;
            case 1:
                settings.refreshAkPreference();
                return;
            default:
                settings.refreshAkPreference();
                return;
        }
    }
}
