/*
 * Wraps a controller as the entry that is added to and removed from the scheduler's listener list,
 * where it is compared by identity.
 */
package app.debug;

public final class ControllerRef {

    public final AdvancedJafController controller;

    public ControllerRef(AdvancedJafController controller) {
        this.controller = controller;
    }
}
