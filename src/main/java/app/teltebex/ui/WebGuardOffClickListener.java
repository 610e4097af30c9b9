package app.teltebex.ui;

import category.CategorySelection;
import android.view.View;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class WebGuardOffClickListener implements View.OnClickListener {
	public final ContentShieldController controller;

	public WebGuardOffClickListener(ContentShieldController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		boolean e = CategorySelection.isEnabled();
		// It disables only when CategorySelection.isEnabled() is true. The click is tracked either way.
		if (e) {
			controller.setWebGuardEnabled(false);
		}

		FireBaseTracker.getInstance(controller.activity).trackClickEvent("EV_WebGuard_Off_Click");
	}
}
