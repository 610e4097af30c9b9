/*
 * Listener for the asynchronous ProviderInstaller security-provider update. It logs success and
 * failure at warn level under the MainService tag. The failure's error code and resolution intent
 * are ignored, so nothing retries or prompts the user.
 */
package app.hub2;

import android.content.Intent;

import app.log.Logger2;

import com.google.android.gms.security.ProviderInstaller;

public final class ProviderInstallCallback implements ProviderInstaller.ProviderInstallListener {
	@Override // com.google.android.gms.security.ProviderInstaller.ProviderInstallListener
	public final void onProviderInstallFailed(int i, Intent intent) {
		Logger2.logWarn("MainService", "installIfNeededAsync onProviderInstallFailed");
	}

	@Override // com.google.android.gms.security.ProviderInstaller.ProviderInstallListener
	public final void onProviderInstalled() {
		Logger2.logWarn("MainService", "installIfNeededAsync onProviderInstalled");
	}
}
