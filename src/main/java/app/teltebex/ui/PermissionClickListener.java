/*
 * Sends the user to the permission screen from the content shield. It marks permissionRequested,
 * logs the openWebGuard telemetry, and sets pendingWebGuardOn.
 */
package app.teltebex.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;

public final class PermissionClickListener implements View.OnClickListener {
	public final ContentShieldController controller;

	public PermissionClickListener(ContentShieldController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		Intent allow = new Intent(controller.activity, AllowPermissionsActivity.class);
		allow.putExtra("is_source", "from_content_shield");
		controller.activity.startActivity(allow);
		// set this flag to mark the requesting state
		ContentShieldController.permissionRequested = true;
		TelemetryCollectionManager.openWebGuard();
		// refreshUi later sends the webGuardOn telemetry once the setting reads enabled, and then
		// clears this flag.
		controller.pendingWebGuardOn = true;
	}
}
