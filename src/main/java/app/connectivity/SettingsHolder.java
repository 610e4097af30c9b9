/*
 * Serializable holder, built with DeviceAdminHolder argument 0, carrying the ToggleState config
 * that ConnectivityToggleTask flags after switching a radio. The constructor leaves config null,
 * so it must be set before a task's apply runs.
 */
package app.connectivity;

import app.battery.estimate.ToggleState;
import tls.platform.DeviceAdminHolder;

import java.io.Serializable;

public class SettingsHolder extends DeviceAdminHolder implements Serializable {
    public ToggleState config;

    public SettingsHolder() {
        super(0);
    }
}
