package app.battery.estimate;

import java.io.Serializable;

/**
 * Both setters ignore their argument, so an instance carries no state.
 */
public class ToggleState implements Serializable {
    public void setActive(boolean action) {
        //nothing to do
    }

    public void setAlerting(boolean alert) {
        //nothing to do
    }
}
