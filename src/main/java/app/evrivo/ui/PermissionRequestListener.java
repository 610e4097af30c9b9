/*
 * Attached by EvriVoCardHelper.onResumeRefresh to the permission layout on each resume that lacks
 * the needed permissions.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;

/**
 * Opens the permission screen from the permission bubble and records the openEvriVo telemetry
 * event.
 */
public final class PermissionRequestListener implements View.OnClickListener {
    public final EvriVoCardHelper card;

    public PermissionRequestListener(EvriVoCardHelper card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        EvriVoCardHelper c = card;

        Intent intent = new Intent(c.activity, AllowPermissionsActivity.class);
        intent.putExtra("is_source", "from_pay_guard");
        // Tagged from_pay_guard like the card click, and started through the helper's activity
        // with request code 1 and the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        c.activity.startActivityForResult(intent, 1);

        // Telemetry is recorded on every click, after the launch call.
        TelemetryCollectionManager.openEvriVo();
    }
}
