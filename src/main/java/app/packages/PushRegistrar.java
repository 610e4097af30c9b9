package app.packages;

/**
 * Event telling the main screen that usage data behind the lost-device card changed;
 * MainActivityEventHandler (code 9) refreshes and re-announces that card. It carries no data.
 */
public final class PushRegistrar {
}
