package app.callblock3;

/** Device administration was switched on or off for this app. */
public class DeviceAdminEvent {
}
