package events;

/** Posted when the remote lock screen is cleared (the device is unlocked); it also goes to the analytics tracker. */
public final class ClearEvent {
}
