/*
 * Finishes the controller's switch and protection animations in one of two modes. Type 0 handles
 * the turning animation. At its end the switch animation is cleared, and either the on switch
 * image is set or, when disabled, the screen is redrawn and a pending VPN stop runs. The other
 * type handles the protection animation. Its start may start the VPN, and its end clears turningOn
 * and redraws. Repeats are ignored.
 */
package app.teltebex.ui;

import com.pelsavio.tmmspersonal.R;

import android.view.animation.Animation;

import app.callbacks2.VpnUtil;
import app.log.Logger2;
import category.CategorySelection;

import java.util.ArrayList;

public final class ToggleAnimationListener implements Animation.AnimationListener {

	public final int animationType;
	public final ContentShieldController controller;

	public ToggleAnimationListener(ContentShieldController controller, int animationType) {
		this.animationType = animationType;
		this.controller = controller;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		switch (animationType) {
		case 0:
			handleTurnEnd(animation);
			break;
		default:
			handleFirstEnd(animation);
			break;
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		switch (animationType) {
		case 0:
			break;
		default:
			break;
		}
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		switch (animationType) {
		case 0:
			handleTurnStart(animation);
			break;
		default:
			handleFirstStart(animation);
			break;
		}
	}
	
	private void handleTurnStart(Animation animation) {
		Logger2.trace(ContentShieldController.TAG, "mAnimTurning start");
	}
	
	private void handleTurnEnd(Animation animation) {
		ContentShieldController controller = this.controller;
		// Detaching the animation first keeps it from overriding the final image.
		controller.switchImage.setAnimation(null);
		Logger2.trace(ContentShieldController.TAG, "mAnimTurning end");
		// When CategorySelection.isEnabled() is false at the end, the UI is redrawn, and the pendingProtection flag set
		// by setWebGuardEnabled(false) is consumed by stopping the VPN.
		if (CategorySelection.isEnabled()) {
			controller.switchImage.setImageResource(CategorySelection.isEnabled() ?
					R.drawable.xiao_2 : R.drawable.xi_2);
		} else {
			controller.refreshUi(false);
			if (controller.pendingProtection) {
				controller.pendingProtection = false;
				VpnUtil.stopVpn(controller.activity);
			}
		}
	}
	
	private void handleFirstStart(Animation animation) {
		Logger2.trace(ContentShieldController.TAG, "mAnimProtection start");
		ContentShieldController controller = this.controller;
		controller.protectionIcon.setImageResource(R.drawable.fqk);
		// The flag is consumed even when no VPN starts, which happens when filtering is off or no
		// app is filtered.
		if (controller.pendingProtection) {
			controller.pendingProtection = false;
			if (CategorySelection.isFilterEnabled()) {
				ArrayList packsWebFiltered = VpnUtil.getFilteredApps(controller.activity);
				if (packsWebFiltered.size() > 0) {
					VpnUtil.startVpnForApps(controller.activity, packsWebFiltered, false);
				}
			}
		}
	}
	
	private void handleFirstEnd(Animation animation) {
		Logger2.trace(ContentShieldController.TAG, "mAnimProtection end");
		ContentShieldController controller = this.controller;
		// Must be cleared before refreshUi(false), which skips the static redraw while turningOn
		// is true.
		controller.turningOn = false;
		controller.refreshUi(false);
	}
}
