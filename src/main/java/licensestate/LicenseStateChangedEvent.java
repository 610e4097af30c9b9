package licensestate;

/** Posted on the default EventBus when the license state changes; the main screen then refreshes its menu and badges. */
public final class LicenseStateChangedEvent {
}
