/*
 * Serves as a Kotlin single-argument callback whose integer type picks the action taken when a
 * result arrives. One branch ignores a Boolean result, one checks in-app update settings from
 * remote config when the result is true, and the default logs and, if web guarding is on, sets two
 * flags read after a restart. Each branch returns Unit.
 */
package app.login.listeners;

import app.teltebex.ui.WebGuardStore;
import app.background.RemoteConfigManager2;
import app.inappupdate.InAppUpdateHelper;
import app.monitor.BillingCheckManager;

import com.pelsavio.tmmssuite.consumer.MainService;

import app.log.Logger2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResultCallback implements Function1 {
    /**
     * Chooses the branch in invoke; 0 and 1 are explicit and any other value runs the default.
     */
    public final /* synthetic */ int type;

    public /* synthetic */ ResultCallback(int i) {
        this.type = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                ((Boolean) obj).booleanValue();
                return Unit.INSTANCE;
            case 1:
                if (((Boolean) obj).booleanValue()) {
                    // Only a true result triggers the check, passing the remote
                    // "in_app_update_versions" value.
                    InAppUpdateHelper.checkCloudConfig(RemoteConfigManager2.getValue("in_app_update_versions"), false);
                }
                return Unit.INSTANCE;
            default:
                BillingCheckManager billingCheckManager = MainService.billingManager;
                Logger2.s("MainService", "permission request page finished, check and log wtp status");
                // When web guarding is on, the flags are set so a notification is shown after
                // restart and the accessibility-loss issue counts as not yet recorded.
                if (category.CategorySelection.isWebGuardOn()) {
                    Logger2.m("A11yNotiManager", "webGuardOn");
                    WebGuardStore.prefs.encode("need_show_notification_after_restart", true);
                    WebGuardStore.prefs.encode("is_accessibility_lost_issue_recorded", false);
                }
                return Unit.INSTANCE;
        }
    }
}
