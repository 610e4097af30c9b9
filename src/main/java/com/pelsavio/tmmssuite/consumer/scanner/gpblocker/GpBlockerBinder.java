/*
 * Serves the pre-install check over binder: each checkPackage, whether called in process or
 * unpacked by Stub.onTransact, passes the package name and version code to
 * GpBlockerService.runPreInstallScan and returns its result unchanged.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import com.pelsavio.tmmssuite.gpblocker.GpBlockerBinderInterface;
import com.pelsavio.tmmssuite.gpblocker.GpBlockerRemoteService;

/** Answers PlugTmmsJni's checkPackage with the service's pre-install scan (1 continue, 2 abort). */
class GpBlockerBinder extends GpBlockerRemoteService.Stub implements GpBlockerBinderInterface {
	private final GpBlockerService service;

	GpBlockerBinder(GpBlockerService service) {
		this.service = service;
	}

	@Override
	public int checkPackage(String packageName, int versionCode) {
		return GpBlockerService.runPreInstallScan(packageName, versionCode);
	}
}
