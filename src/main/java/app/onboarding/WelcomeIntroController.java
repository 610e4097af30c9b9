/*
 * Epoxy adapter that keeps a host, either the welcome intro activity or an ItemClicker, in one
 * field typed as Object. Both constructors turn on the adapter's diffing immediately.
 */
package app.onboarding;

import app.permissions.ItemClicker;
import com.airbnb.epoxy.SimpleEpoxyAdapter;
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroActivity;

public final class WelcomeIntroController extends SimpleEpoxyAdapter {
    public final Object host;

    /**
     * host is assigned before enableDiffing() runs, in both constructors.
     */
    public WelcomeIntroController(WelcomeIntroActivity host) {
        this.host = host;
        enableDiffing();
    }

    public WelcomeIntroController(ItemClicker host) {
        this.host = host;
        enableDiffing();
    }
}
