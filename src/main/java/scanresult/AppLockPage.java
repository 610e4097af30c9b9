package scanresult;

/**
 * Posted on the event bus (and to analytics) when the device starts up locked because its SIM card
 * was removed while it was locked.
 */
public final class AppLockPage {
}
