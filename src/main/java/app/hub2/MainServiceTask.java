/*
 * Runnable that the MainService handler runs to perform one of two jobs, chosen by an action code.
 * Action 0 runs subsystem initialization and logs how long it took. Any other code relaunches the
 * VPN agent activity, which is how MainServiceCallback restarts the VPN after a delay.
 */
package app.hub2;

import app.log.Logger2;
import app.monitor.BillingCheckManager;

import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.vpn.VpnAgentActivity;

public final class MainServiceTask implements Runnable {
	public final int action;
	public final MainService service;

	public MainServiceTask(MainService mainService, int action) {
		this.action = action;
		this.service = mainService;
	}

	@Override
	public final void run() {
		MainService mainService = this.service;
		switch (this.action) {
		case 0: {
			BillingCheckManager billingCheckManager = MainService.billingManager;
			long currentTimeMillis = System.currentTimeMillis();
			// Wall-clock time is read before and after the call. For example, a start of 1000 ms
			// and an end of 1250 ms logs "doWtpInit cost 250 ms".
			mainService.initSubsystems();
			Logger2.logTiming(String.format("%s cost %d ms", "doWtpInit",
					Long.valueOf(System.currentTimeMillis() - currentTimeMillis)));
			return;
		}
		default: {
			BillingCheckManager billingCheckManager = MainService.billingManager;
			Logger2.logInfo("MainService", "VPN Apps have been changed, restart vpn service ...");
			// Every action other than 0 ends here, including the 1 that MainServiceCallback posts.
			VpnAgentActivity.launch(mainService, false);
			return;
		}
		}
	}
}
