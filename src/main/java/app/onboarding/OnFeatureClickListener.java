/*
 * Click handler whose action is chosen by the integer type passed at construction. Only type 1 has
 * an effect shown here: it calls PreInstallPopup.dismissPopup(). Type 4 does nothing, and any
 * value outside 0 to 4 falls to the default branch.
 */
package app.onboarding;

import android.view.View;

import app.preinstall.PreInstallPopup;
import app.scan.ui.ScanSettingsFragment;
import com.pelsavio.tmmssuite.consumer.main.ui.ImproveCheckboxPreference;
import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.EnabledFeaturesTipActivity;

public final class OnFeatureClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so one listener class can serve several views through this value.
     */
    public final int type;

    private void ignoreClick(View v) {}

    public OnFeatureClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                int defaultCode = EnabledFeaturesTipActivity.DEFAULT_CODE;
                break;
            case 1:
                View popupView = PreInstallPopup.popupView;
                PreInstallPopup.dismissPopup();
                break;
            case 2:
                int defaultValue = ImproveCheckboxPreference.DEFAULT_VALUE;
                break;
            case 3:
                int progress = MainActivity.savedProgress;
                break;
            case 4:
                break;
            default:
                String tag = ScanSettingsFragment.TAG;
        }
    }

}
