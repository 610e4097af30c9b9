/*
 * Serializable holder for one battery reading: level, temperature, status, health and plug state;
 * toString reports only plug and status.
 */
package app.battery.estimate;

import java.io.Serializable;

public final class BatteryRecord implements Serializable {
    public int level;
    public int temperature;
    public int status;
    public int health;
    public int plugged;

    @Override
    public final String toString() {
        return "Pusgged: " + plugged + " Status: " + status;
    }
}
