/*
 * Routes each settings toggle to a persisted flag: the integer passed at construction selects a
 * branch of one switch, and every branch writes the new checked state under a fixed key. Most
 * branches write to a key-value store; one also reports the choice to Firebase analytics.
 */
package app.login.listeners;

import android.widget.CompoundButton;

import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.debug.ExtraControlDebug;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.log.AppGlobals;
import app.billing.BillingStorage;
import app.scan7.ScanSettings;
import app.prefs.PrefsHolder;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Fixed at construction and read on every callback; values 0 to 5 have their own branches and
     * any other value falls to the default.
     */
    public final /* synthetic */ int type;

    public /* synthetic */ CheckedChangeListener(int i) {
        this.type = i;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.type) {
            case 0:
                int i = WelcomeActivity.DEFAULT_CODE;
                PrefsHolder.prefs.putBoolean("help_improve_tmms", z);
                return;
            case 1:
                int i2 = WelcomeActivity.DEFAULT_CODE;
                PrefsHolder.prefs.putBoolean("notification_relevant_user", z);
                // Case 1 also sends the new state to the Firebase tracker, passing "eula" as the
                // label.
                FireBaseTracker.getInstance(AppGlobals.appContext).trackNotificationRelevant("eula", z);
                return;
            case 2:
                int i3 = ExtraControlDebug.defaultInterval;
                BillingStorage.INSTANCE.getKvStore().encode("enableIntroByForce", z);
                return;
            case 3:
                int i4 = ExtraControlDebug.defaultInterval;
                PreferenceHelper.getInstance(AppGlobals.appContext).setRequestFrequencyLimitEnabled(z);
                return;
            case 4:
                int i5 = ExtraControlDebug.defaultInterval;
                // Cases 4 and 5 write to ScanSettings.store rather than the billing store.
                ScanSettings.store.encode("isPreInstallScanVerboseLogEnabled", z);
                return;
            case 5:
                int i6 = ExtraControlDebug.defaultInterval;
                ScanSettings.store.encode("is_local_scan_cache_enabled", z);
                return;
            default:
                // Same key and store as case 2, so any type above 5 or below 0 behaves exactly
                // like case 2.
                BillingStorage.INSTANCE.getKvStore().encode("enableIntroByForce", z);
                return;
        }
    }
}
