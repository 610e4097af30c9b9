package app.teltebex.ui;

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
		// This acts only when e_2.e() is false or the VPN is down. Telemetry and pendingWebGuardOn
		// are set only when e_2.e() is false.
		if (!com.bumptech.glide.e_2.e() || !VpnUtil.isVpnConnected()) {
			if (!com.bumptech.glide.e_2.e()) {
				TelemetryCollectionManager.openWebGuard();
				controller.pendingWebGuardOn = true;
			}
			controller.setWebGuardEnabled(true);
		}
		FireBaseTracker.getInstance(controller.activity).trackClickEvent("EV_WebGuard_On_Click");
	}
}
