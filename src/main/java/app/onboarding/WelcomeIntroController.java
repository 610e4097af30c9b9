package app.onboarding;

import app.permissions.ItemClicker;
import com.airbnb.epoxy.r_2;
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroActivity;

public final class WelcomeIntroController extends r_2 {
    public final Object host;

    /**
     * host is assigned before h() runs, in both constructors.
     */
    public WelcomeIntroController(WelcomeIntroActivity host) {
        this.host = host;
        h();
    }

    public WelcomeIntroController(ItemClicker host) {
        this.host = host;
        h();
    }
}
