/*
 * Function0 that sets the is_update_never_executed flag to true in the shared ScanDataStore and
 * returns null, not Unit.
 */
package app.hub2;

import app.monitor.BillingCheckManager;
import app.scan7.ScanDataStore;

import com.pelsavio.tmmssuite.consumer.MainService;

import kotlin.jvm.functions.Function0;

public final class UpdateNeverExecutedAction implements Function0 {
	@Override
	public final Object invoke() {
		BillingCheckManager billingCheckManager = MainService.billingManager;
		ScanDataStore.dataStore.putBoolean("is_update_never_executed", true);
		return null;
	}
}
