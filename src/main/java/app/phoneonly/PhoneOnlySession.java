/*
 * Session object built by PhoneOnlyController.enable; it declares nothing beyond SettingsHolder.
 */
package app.phoneonly;

import app.connectivity.SettingsHolder;

public final class PhoneOnlySession extends SettingsHolder {
}
