/*
 * Single callback class whose action code picks which MainService reaction runs when invoke
 * receives a value. It covers an accessibility-service-created event, a main-entry resume,
 * clearing the foreground flag, a license refresh and a change in VPN apps. Every branch returns
 * Unit. The VPN branch stops the VPN and may schedule MainServiceTask to relaunch it after a
 * delay.
 */
package app.hub2;

import app.callbacks2.VpnUtil;
import app.log.Logger2;
import app.monitor.BillingCheckManager;
import app.util.NotificationForegroundHelper;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.MainService;

import app.event.A11yServiceCreatedEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainServiceCallback implements Function1 {
	/**
	 * Selects the switch branch: 0 to 3 are handled explicitly, and any other value reaches the
	 * default VPN branch.
	 */
	public final int action;
	public final MainService service;

	public MainServiceCallback(MainService mainService, int action) {
		this.action = action;
		this.service = mainService;
	}

	@Override
	public final Object invoke(Object obj) {
		MainService mainService = this.service;
		switch (this.action) {
		case 0: {
			// The cast checks the argument type even though the event is not read further; a wrong
			// type throws ClassCastException.
			A11yServiceCreatedEvent createdEvent = (A11yServiceCreatedEvent) obj;
			BillingCheckManager billingCheckManager = MainService.billingManager;
			// Any exception raised while promoting the accessibility service to foreground is
			// printed and swallowed, so event delivery continues.
			try {
				if (MainService.shouldRunForeground(mainService)) {
					Logger2.logDebug("MainService", "try start foreground for a11y service");
					NotificationForegroundHelper.trySetNotification(TmA11yService.instance, "a11y start foreground");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Unit.INSTANCE;
		}
		case 1: {
			hub.HubListener conditionalTask = (hub.HubListener) obj;
			BillingCheckManager billingCheckManager = MainService.billingManager;
			mainService.postShowNotification("main entry resume");
			return Unit.INSTANCE;
		}
		case 2:
			// This branch accepts only null; any non-null argument throws ClassCastException.
			if (obj != null) {
				throw new ClassCastException();
			}
			mainService.isForeground = false;
			return Unit.INSTANCE;
		case 3: {
			events.LicenseRefreshEvent childRowListener = (events.LicenseRefreshEvent) obj;
			BillingCheckManager billingCheckManager = MainService.billingManager;
			mainService.postShowNotification("license update receive");
			return Unit.INSTANCE;
		}
		default: {
			// The default branch requires a CountHolder; a null argument makes the later count
			// read throw NullPointerException.
			CountHolder countHolder = (CountHolder) obj;
			BillingCheckManager billingCheckManager = MainService.billingManager;
			Logger2.logMessage("restart vpn in main service");
			Logger2.logInfo("MainService", "VPN Apps have been changed, stop vpn service ...");
			// The VPN is always stopped first, and it is restarted only when the check below
			// passes.
			VpnUtil.stopVpn(mainService);
			// The restart is scheduled only when web guard is on and count is positive, for
			// example count 3 restarts and count 0 does not.
			if (category.CategorySelection.isWebGuardOn() && countHolder.count > 0) {
				// Action 1 reaches MainServiceTask's default branch, which relaunches the VPN
				// agent activity 500 ms after the stop.
				mainService.initHandler.postDelayed(new MainServiceTask(mainService, 1), 500L);
			}
			return Unit.INSTANCE;
		}
		}
	}
}
