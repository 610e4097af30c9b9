package app.teltebex.ui;

import category.CategorySelection;
import android.view.View;

import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.callbacks2.VpnUtil;

public final class WebGuardOnClickListener implements View.OnClickListener {
	public final ContentShieldController controller;

	public WebGuardOnClickListener(ContentShieldController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		// This acts only when CategorySelection.isEnabled() is false or the VPN is down. Telemetry and pendingWebGuardOn
		// are set only when CategorySelection.isEnabled() is false.
		if (!CategorySelection.isEnabled() || !VpnUtil.isVpnConnected()) {
			if (!CategorySelection.isEnabled()) {
				TelemetryCollectionManager.openWebGuard();
				controller.pendingWebGuardOn = true;
			}
			controller.setWebGuardEnabled(true);
		}
		FireBaseTracker.getInstance(controller.activity).trackClickEvent("EV_WebGuard_On_Click");
	}
}
