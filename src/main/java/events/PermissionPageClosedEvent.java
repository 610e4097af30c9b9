package events;

/** Posted on the app bus, on the main dispatcher, when the combined permission walkthrough closes. */
public final class PermissionPageClosedEvent {
}
