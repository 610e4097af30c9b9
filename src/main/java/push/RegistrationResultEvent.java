package push;

/** Posted on the app bus when the device's push (C2DM/FCM) registration has finished; lost device protection then refreshes its location setting. */
public final class RegistrationResultEvent {
}
