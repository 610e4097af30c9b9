/*
 * Maps two ToggleState callbacks onto persisted origin flags: setActive writes the Bluetooth flag
 * and setAlerting writes the Wi-Fi flag.
 */
package app.phoneonly;

import app.battery.estimate.ToggleState;
import app.alert.handler.DefaultAppHandler;
import app.settings.PreferenceHelper2;

public final class OriginListener extends ToggleState {

    public DefaultAppHandler options;

    @Override
    public final void setActive(boolean b) {
        PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_BLUETOOTH", b);
    }

    @Override
    public final void setAlerting(boolean b) {
        PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_WIFI", b);
    }
}
