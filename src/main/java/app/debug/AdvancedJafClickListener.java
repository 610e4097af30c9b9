/*
 * Opens the advanced screen from the main entry when feature gate 6 allows it for the controller's
 * activity. Otherwise it asks that activity to request the feature, passing true.
 */
package app.debug;

import android.content.Intent;
import android.view.View;

import app.feature.FeatureGate;
import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class AdvancedJafClickListener implements View.OnClickListener {

    public final AdvancedJafController controller;

    public AdvancedJafClickListener(AdvancedJafController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        AdvancedJafController target = this.controller;
        if (FeatureGate.isAllowed(6, target.entryActivity)) {
            Intent intent = new Intent(target.entryActivity, AdvancedJAFActivity.class);
            target.entryActivity.startActivity(intent);
            return;
        }
        // The true flag separates this request from the auto saver one, which passes false.
        target.entryActivity.requestFeaturePermission(true);
    }
}
