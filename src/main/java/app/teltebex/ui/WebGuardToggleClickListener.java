/*
 * Flips the web guard setting from its current value and tracks a click event named for the action
 * taken.
 */
package app.teltebex.ui;

import category.CategorySelection;
import android.view.View;

import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class WebGuardToggleClickListener implements View.OnClickListener {

	public final ContentShieldController controller;

	public WebGuardToggleClickListener(ContentShieldController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		// Read once before the change, so the tracking below names the action, such as an off
		// click when it was on.
		boolean e = CategorySelection.isEnabled();
		if (!e) {
			TelemetryCollectionManager.openWebGuard();
			// Set before setWebGuardEnabled because refreshUi(true) inside it consumes the flag.
			controller.pendingWebGuardOn = true;
		}
		controller.setWebGuardEnabled(!e);

		if(e) {
			FireBaseTracker.getInstance(controller.activity).trackClickEvent("EV_WebGuard_Off_Click");
		} else {
			FireBaseTracker.getInstance(controller.activity).trackClickEvent("EV_WebGuard_On_Click");
		}
	}
}
