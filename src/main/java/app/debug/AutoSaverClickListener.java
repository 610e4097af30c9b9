/*
 * Opens the auto saver screen when feature gate 7 allows it for the controller's activity.
 * Otherwise it asks that activity to request the feature, passing false where the advanced
 * listener passes true.
 */
package app.debug;

import android.content.Intent;
import android.view.View;

import app.feature.FeatureGate;
import com.pelsavio.optimizer.ui.AutoSaverActivity;

public final class AutoSaverClickListener implements View.OnClickListener {

    public final AdvancedJafController controller;

    public AutoSaverClickListener(AdvancedJafController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        AdvancedJafController target = this.controller;
        if (FeatureGate.isAllowed(7, target.entryActivity)) {
            Intent intent = new Intent(target.entryActivity, AutoSaverActivity.class);
            target.entryActivity.startActivity(intent);
            return;
        }
        target.entryActivity.requestFeaturePermission(false);
    }
}
