package guard;

import app.onboarding.EditionType;
import com.pelsavio.tmmssuite.tracker.ABTest;

/** The first-use tips run only in the welcome-intro modes that do not already show the features (FULL and LITE do). */
public final class FirstTipFlags {
    private FirstTipFlags() {
    }

    public static boolean isEnabled() {
        EditionType mode = ABTest.welcomeIntroMode();
        return mode != EditionType.FULL && mode != EditionType.LITE;
    }
}
